// Stand-in for the Samsung In-App Purchase SDK (not served on this machine's registries): see
// IapHelper for what it answers here.
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo
{
    private final String purchaseId;
    private final int statusCode;

    public ConsumeVo(String purchaseId, int statusCode)
    {
        this.purchaseId = purchaseId;
        this.statusCode = statusCode;
    }

    public String getPurchaseId() { return purchaseId; }
    public int getStatusCode() { return statusCode; }
}
