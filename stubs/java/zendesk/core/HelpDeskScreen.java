// Stand-in for the Zendesk SDK screens (not served on this machine's registries): the common part of
// the stand-in activities. It lists what the screen was opened with and whether the help desk
// answers; with no answer it shows the connection error a client shows.
package zendesk.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public abstract class HelpDeskScreen extends Activity {

    /** The screen's title, then one line for each thing it was opened with. */
    protected abstract List<String> lines();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String line : lines()) {
            addLine(layout, line);
        }
        if (!Zendesk.INSTANCE.isInitialized()) {
            addLine(layout, "Zendesk is not initialized.");
        } else if (Zendesk.isHelpDeskReachable()) {
            addLine(layout, "Connected to " + Zendesk.INSTANCE.getZendeskUrl());
        } else {
            addLine(layout, "The help desk cannot be reached. Check your connection and try again.");
        }
        setContentView(layout);
    }

    private void addLine(LinearLayout layout, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        layout.addView(view);
    }
}
