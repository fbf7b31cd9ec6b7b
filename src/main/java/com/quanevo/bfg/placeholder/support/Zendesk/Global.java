/*
 * Gives callers a Storage bound to the application context, which reads the stored support user
 * profile from private SharedPreferences.
 */
package com.quanevo.bfg.placeholder.support.Zendesk;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanevo.bfg.placeholder.support.Zendesk.model.UserProfile;

/**
 * Access to the support data kept on the device.
 */
public class Global {

    public static Storage getStorage(Context context) {
        // Using the application context keeps a held Storage from holding on to an activity.
        return new Storage(context.getApplicationContext());
    }

    /**
     * The user profile, in its own preferences file under the keys "name" and "email".
     */
    public static class Storage {
        private static final String PREFS_NAME = "zendesk_user_profile";
        private static final String KEY_NAME = "name";
        private static final String KEY_EMAIL = "email";

        private final SharedPreferences preferences;

        Storage(Context context) {
            // MODE_PRIVATE keeps the file to this app.
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        /**
         * A field that was never stored is empty.
         */
        public UserProfile getUserProfile() {
            // Reads the preferences on each call, so a profile saved after this Storage was made
            // is seen.
            return new UserProfile(preferences.getString(KEY_NAME, ""), preferences.getString(KEY_EMAIL, ""));
        }
    }
}
