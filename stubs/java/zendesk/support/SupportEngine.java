// Stand-in for the Zendesk Support SDK (not served on this machine's registries): the Support engine
// that the messaging screen is opened with.
package zendesk.support;

import zendesk.messaging.Engine;

public final class SupportEngine implements Engine {

    private SupportEngine() {
    }

    public static Engine engine() {
        return new SupportEngine();
    }
}
