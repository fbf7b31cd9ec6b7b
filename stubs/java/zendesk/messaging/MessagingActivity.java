// Stand-in for the Zendesk Messaging SDK (not served on this machine's registries): the messaging
// screen, opened with its engines (class names in EXTRA_ENGINES) and the bot's label.
package zendesk.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import zendesk.core.HelpDeskScreen;

public class MessagingActivity extends HelpDeskScreen {
    public static final String EXTRA_ENGINES = "zendesk.messaging.ENGINES";
    public static final String EXTRA_BOT_LABEL = "zendesk.messaging.BOT_LABEL";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected List<String> lines() {
        List<String> lines = new ArrayList<>();
        lines.add("Messaging: " + getIntent().getStringExtra(EXTRA_BOT_LABEL));
        String[] engines = getIntent().getStringArrayExtra(EXTRA_ENGINES);
        if (engines != null) {
            for (String engine : engines) {
                lines.add(engine);
            }
        }
        return lines;
    }

    public static class Builder {
        private final List<String> engines = new ArrayList<>();
        private String botLabel;

        /**
         * Keeps only each engine's class name for display, unlike the Messaging SDK, which runs
         * the engines in the conversation.
         */
        public Builder withEngines(Engine... engines) {
            this.engines.clear();
            for (Engine engine : engines) {
                this.engines.add(engine.getClass().getName());
            }
            return this;
        }

        public Builder withBotLabelString(String botLabel) {
            this.botLabel = botLabel;
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, MessagingActivity.class)
                    .putExtra(EXTRA_ENGINES, engines.toArray(new String[0]))
                    .putExtra(EXTRA_BOT_LABEL, botLabel);
            context.startActivity(intent);
        }
    }
}
