/*
 * Builds a list of support buttons in code; each tap calls one method of the shared ZendeskManager
 * instance. Contact us reads the manager's jsonParamsPath and saveProfilePath when tapped, while
 * its enabled state is fixed when the screen is created.
 */
package com.quanevo.bfg.placeholder.support.Zendesk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanevo.bfg.placeholder.support.Zendesk.ZendeskManager;

/**
 * The support screen: one button for each of ZendeskManager's screens, in a vertical list built in
 * code.
 */
public class ZendeskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once: the method references below are bound to this instance.
        ZendeskManager manager = ZendeskManager.getInstance();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        addButton(layout, "Help center", manager::showHelperCenter);
        addButton(layout, "Article", manager::showViewArticle);
        // The request attaches the save file that ZendeskManager.show was given; without one
        // (the screen opened directly) there is nothing to attach and the entry is disabled.
        Button request = addButton(layout, "Contact us",
                () -> manager.showRequest(manager.jsonParamsPath, manager.saveProfilePath));
        request.setEnabled(manager.saveProfilePath != null);
        addButton(layout, "My requests", manager::showRequestList);
        addButton(layout, "Chat", manager::showMessaging);

        setContentView(layout);
    }

    /**
     * Each button fills the width and wraps its text height; it is returned so a caller can change
     * it further, as Contact us does.
     */
    private Button addButton(LinearLayout layout, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        layout.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
