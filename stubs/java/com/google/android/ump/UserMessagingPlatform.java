// Stand-in for the Google User Messaging Platform (UMP) consent SDK (not served on this machine's registries):
// consent is answered as not required (so ads may be requested) unless a test's own call sets
// another answer through the setTest* hooks; every callback runs on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform
{
    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context)
    {
        return ConsentInformation.INSTANCE;
    }

    /**
     * Shows the consent form only while consent is REQUIRED; the form's outcome is the status set by
     * setTestFormAnswer (OBTAINED by default) or its error. The listener hears null when no form was
     * needed or the form was completed.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener)
    {
        // This stub shows no form and ignores the activity, unlike the SDK. A REQUIRED status
        // turns at once into the form answer set by the test hook.
        ConsentInformation info = ConsentInformation.INSTANCE;
        FormError error = null;
        synchronized (info)
        {
            if (info.status == ConsentInformation.ConsentStatus.REQUIRED)
            {
                if (info.formError != null) error = info.formError;
                else info.status = info.statusAfterForm;
            }
        }
        final FormError result = error;
        postToMain(() -> listener.onConsentFormDismissed(result));
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** The status the next consent info update answers (default NOT_REQUIRED). */
    public static void setTestConsentStatus(int status)
    {
        synchronized (ConsentInformation.INSTANCE) { ConsentInformation.INSTANCE.statusAnswer = status; }
    }

    /** Makes the consent info update fail with this error (null: succeed). */
    public static void setTestUpdateError(FormError error)
    {
        synchronized (ConsentInformation.INSTANCE) { ConsentInformation.INSTANCE.updateError = error; }
    }

    /** What a shown consent form ends with: the new status, or an error (then the status stays). */
    public static void setTestFormAnswer(int statusAfterForm, FormError error)
    {
        synchronized (ConsentInformation.INSTANCE)
        {
            ConsentInformation.INSTANCE.statusAfterForm = statusAfterForm;
            ConsentInformation.INSTANCE.formError = error;
        }
    }

    /** Back to the first-run state (status UNKNOWN) and the default answers. */
    public static void resetForTest()
    {
        ConsentInformation.INSTANCE.reset();
    }

    static void postToMain(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
