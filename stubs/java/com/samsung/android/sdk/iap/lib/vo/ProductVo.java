// Stand-in for the Samsung In-App Purchase SDK (not served on this machine's registries): see
// IapHelper for what it answers here.
package com.samsung.android.sdk.iap.lib.vo;

public class ProductVo
{
    private final String itemId;
    private final double itemPrice;
    private final String itemPriceString;
    private final String currencyUnit;

    public ProductVo(String itemId, double itemPrice, String itemPriceString, String currencyUnit)
    {
        this.itemId = itemId;
        this.itemPrice = itemPrice;
        this.itemPriceString = itemPriceString;
        this.currencyUnit = currencyUnit;
    }

    public String getItemId() { return itemId; }
    public Double getItemPrice() { return itemPrice; }
    public String getItemPriceString() { return itemPriceString; }
    public String getCurrencyUnit() { return currencyUnit; }
}
