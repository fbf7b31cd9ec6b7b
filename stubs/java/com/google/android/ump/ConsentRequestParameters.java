// Stand-in for the Google User Messaging Platform (UMP) consent SDK (not served on this machine's registries):
// the app builds it with no settings; it carries none.
package com.google.android.ump;

public class ConsentRequestParameters
{
    private ConsentRequestParameters() {}

    /**
     * This builder has no setters, unlike the SDK's builder.
     */
    public static class Builder
    {
        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
