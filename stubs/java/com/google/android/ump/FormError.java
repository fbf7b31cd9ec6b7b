// Stand-in for the Google User Messaging Platform (UMP) consent SDK (not served on this machine's registries):
// an error code with its message, as the consent callbacks report it.
package com.google.android.ump;

/**
 * This stub defines none of the SDK's FormError.ErrorCode values.
 */
public class FormError
{
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message)
    {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() { return errorCode; }

    public String getMessage() { return message; }
}
