// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): holds the portal
// settings and the signed-in user. A JWT login succeeds only when the desk answers (StandInDesk).
package com.zoho.desk.asap.api;

import android.content.Context;

public final class ZohoDeskPortalSDK {
    /**
     * Only EU here, while the Zoho Desk SDK's DataCenter also has regions such as US and IN.
     */
    public enum DataCenter { EU }

    private static ZohoDeskPortalSDK instance;

    private long orgId;
    private String appId;
    private DataCenter dataCenter;
    private volatile String userToken;

    private ZohoDeskPortalSDK() {
    }

    public static synchronized ZohoDeskPortalSDK getInstance(Context context) {
        if (instance == null) {
            instance = new ZohoDeskPortalSDK();
        }
        return instance;
    }

    public void initDesk(long orgId, String appId, DataCenter dataCenter) {
        this.orgId = orgId;
        this.appId = appId;
        this.dataCenter = dataCenter;
    }

    public boolean isUserSignedIn() {
        return userToken != null;
    }

    /**
     * Any non-empty token is accepted without a server check, unlike the Zoho Desk SDK.
     */
    public void loginWithJWTToken(String jwtToken, ZDPortalCallback.SetUserCallback callback) {
        if (jwtToken == null || jwtToken.isEmpty()) {
            StandInDesk.postToMain(() -> callback.onException(
                    new ZDPortalException(ZDPortalException.ERROR_INVALID_DATA, "No JWT token")));
        } else if (!StandInDesk.isReachable()) {
            StandInDesk.postToMain(() -> callback.onException(
                    new ZDPortalException(ZDPortalException.ERROR_NO_NETWORK, "Zoho Desk cannot be reached")));
        } else {
            userToken = jwtToken;
            StandInDesk.postToMain(callback::onUserSetSuccess);
        }
    }

    static synchronized void signOut() {
        if (instance != null) {
            instance.userToken = null;
        }
    }

    static synchronized boolean signedIn() {
        return instance != null && instance.isUserSignedIn();
    }
}
