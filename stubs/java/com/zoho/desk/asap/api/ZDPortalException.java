// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): the error a
// request answers with, with its code and message.
package com.zoho.desk.asap.api;

public class ZDPortalException extends Exception {
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_NOT_SIGNED_IN = 2;
    public static final int ERROR_INVALID_DATA = 3;

    private final int errorCode;
    private final String errorMsg;

    public ZDPortalException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
