// Stand-in for the Zendesk Chat SDK (not served on this machine's registries): holds the chat
// account and hands out its providers once initialized.
package zendesk.chat;

import android.content.Context;

public enum Chat {
    INSTANCE;

    private Providers providers;

    /**
     * Ignores both keys, unlike the Chat SDK.
     */
    public void init(Context context, String accountKey, String applicationId) {
        providers = new Providers();
    }

    /** Null until init. */
    public Providers providers() {
        return providers;
    }
}
