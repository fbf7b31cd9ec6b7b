// Stand-in for the Google User Messaging Platform (UMP) consent SDK (not served on this machine's registries):
// only the dismissal callback the app passes to loadAndShowConsentFormIfRequired.
package com.google.android.ump;

/**
 * This stub has no show method, unlike the UMP SDK's ConsentForm.
 */
public interface ConsentForm
{
    interface OnConsentFormDismissedListener
    {
        void onConsentFormDismissed(FormError error);
    }
}
