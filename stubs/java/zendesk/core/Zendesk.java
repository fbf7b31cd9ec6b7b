// Stand-in for the Zendesk SDK core (not served on this machine's registries): holds the account
// settings and the identity. The help desk counts as unreachable unless a test sets it reachable.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private static volatile boolean helpDeskReachable = false;

    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    public boolean isInitialized() {
        return zendeskUrl != null;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }

    /** Test hook: whether the help desk answers. */
    public static void setHelpDeskReachableForTest(boolean reachable) {
        helpDeskReachable = reachable;
    }

    public static boolean isHelpDeskReachable() {
        return helpDeskReachable;
    }
}
