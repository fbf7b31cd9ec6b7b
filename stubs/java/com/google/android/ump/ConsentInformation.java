// Stand-in for the Google User Messaging Platform (UMP) consent SDK (not served on this machine's registries):
// holds this process's consent status; an update takes the answer a test set (default
// NOT_REQUIRED) and ads may be requested once consent is not required or obtained.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation
{
    public static final class ConsentStatus
    {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {}
    }

    public interface OnConsentInfoUpdateSuccessListener
    {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener
    {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final ConsentInformation INSTANCE = new ConsentInformation();

    int status;
    int statusAnswer;
    int statusAfterForm;
    FormError updateError;
    FormError formError;

    private ConsentInformation() { reset(); }

    synchronized void reset()
    {
        status = ConsentStatus.UNKNOWN;
        statusAnswer = ConsentStatus.NOT_REQUIRED;
        statusAfterForm = ConsentStatus.OBTAINED;
        updateError = null;
        formError = null;
    }

    /**
     * This stub ignores the activity and parameters and contacts no server, unlike the UMP SDK.
     * The status becomes the answer set through UserMessagingPlatform's test hooks, or the update
     * error set there is reported.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure)
    {
        // The answer arrives later on the main thread, as a network answer would.
        UserMessagingPlatform.postToMain(() -> {
            FormError error;
            synchronized (this)
            {
                error = updateError;
                if (error == null) status = statusAnswer;
            }
            if (error != null) onFailure.onConsentInfoUpdateFailure(error);
            else onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public synchronized int getConsentStatus()
    {
        return status;
    }

    public synchronized boolean canRequestAds()
    {
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }
}
