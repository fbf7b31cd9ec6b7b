/*
 * Fills a SessionEvent with the device's details at construction; sending is left to the caller.
 */
package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

import java.util.Locale;

/**
 * Sent under the name "FirstRunDeviceInfo" on the first start, with the device's maker, model,
 * Android version and API level, screen size in pixels and density, and language.
 */
public class FirstStartDeviceInfoEvent extends SessionEvent
{
    private static String EVENT_NAME = "FirstRunDeviceInfo";

    public FirstStartDeviceInfoEvent(Activity in_activity)
    {
        super(in_activity,EVENT_NAME);

        // The activity's display metrics follow the current orientation, so screen is for example
        // "1080x2400" in portrait and "2400x1080" in landscape.
        DisplayMetrics metrics = in_activity.getResources().getDisplayMetrics();
        // api_level and density_dpi go as ints and the rest as strings; language is the default
        // locale's text, for example "en_US".
        addParam("manufacturer", Build.MANUFACTURER)
                .addParam("model", Build.MODEL)
                .addParam("os_version", Build.VERSION.RELEASE)
                .addParam("api_level", Build.VERSION.SDK_INT)
                .addParam("screen", metrics.widthPixels + "x" + metrics.heightPixels)
                .addParam("density_dpi", metrics.densityDpi)
                .addParam("language", Locale.getDefault().toString());
    }
}
