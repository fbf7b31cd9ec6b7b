// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): opens the portal's
// home screen (PortalHomeActivity) from the activity, on its main thread.
package com.zoho.desk.asap;

import android.app.Activity;
import android.content.Intent;

public final class ZDPortalHome {
    private ZDPortalHome() {
    }

    public static void show(Activity activity) {
        activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, PortalHomeActivity.class)));
    }
}
