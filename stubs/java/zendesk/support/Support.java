// Stand-in for the Zendesk Support SDK (not served on this machine's registries): holds the Zendesk
// instance it was initialized with.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;

    public void init(Zendesk zendesk) {
        this.zendesk = zendesk;
    }
}
