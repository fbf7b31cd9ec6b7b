// Stand-in for the Samsung In-App Purchase SDK (not served on this machine's registries): see
// IapHelper for what it answers here.
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo
{
    private final String itemId;
    private final String purchaseId;
    private final boolean isConsumable;
    private final String udpSignature;

    public PurchaseVo(String itemId, String purchaseId, boolean isConsumable, String udpSignature)
    {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
        this.isConsumable = isConsumable;
        this.udpSignature = udpSignature;
    }

    public String getItemId() { return itemId; }
    public String getPurchaseId() { return purchaseId; }
    public boolean getIsConsumable() { return isConsumable; }
    public String getUdpSignature() { return udpSignature; }
}
