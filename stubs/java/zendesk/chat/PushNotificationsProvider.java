// Stand-in for the Zendesk Chat SDK (not served on this machine's registries): holds the device's
// push token and registers it with the help desk, which fails while the desk is unreachable.
package zendesk.chat;

import android.util.Log;

import zendesk.core.Zendesk;

public final class PushNotificationsProvider {
    private String pushToken;

    PushNotificationsProvider() {
    }

    /**
     * Keeps the token but sends nothing, unlike the Chat SDK.
     */
    public void registerPushToken(String token) {
        pushToken = token;
        if (!Zendesk.isHelpDeskReachable()) {
            Log.w("PushNotificationsProvider", "Push token not registered: the help desk cannot be reached");
        }
    }
}
