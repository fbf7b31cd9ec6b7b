// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): the portal's home
// screen. It tells whether the user is signed in and whether the desk answers.
package com.zoho.desk.asap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zoho.desk.asap.api.StandInDesk;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

public class PortalHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        if (!StandInDesk.isReachable()) {
            text.setText("Zoho Desk cannot be reached. Check your connection and try again.");
        } else if (!ZohoDeskPortalSDK.getInstance(this).isUserSignedIn()) {
            text.setText("Sign in to contact support.");
        } else {
            text.setText("Support portal");
        }
        setContentView(text);
    }
}
