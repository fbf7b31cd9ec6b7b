// Stand-in for the Zendesk Chat SDK (not served on this machine's registries): the providers of an
// initialized chat.
package zendesk.chat;

public final class Providers {
    private final PushNotificationsProvider pushNotificationsProvider = new PushNotificationsProvider();

    Providers() {
    }

    public PushNotificationsProvider pushNotificationsProvider() {
        return pushNotificationsProvider;
    }
}
