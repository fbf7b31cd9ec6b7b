// Stand-in for the Zendesk Answer Bot SDK (not served on this machine's registries): holds the
// Zendesk and Support instances it was initialized with.
package zendesk.answerbot;

import zendesk.core.Zendesk;
import zendesk.support.Support;

public enum AnswerBot {
    INSTANCE;

    private Zendesk zendesk;
    private Support support;

    public void init(Zendesk zendesk, Support support) {
        this.zendesk = zendesk;
        this.support = support;
    }
}
