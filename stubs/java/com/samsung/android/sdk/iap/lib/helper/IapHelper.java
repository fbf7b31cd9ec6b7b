// Stand-in for the Samsung In-App Purchase SDK (not served on this machine's registries): there is no
// Galaxy Store here, so a payment answers "cancelled" unless a test sets payments paid with
// setPaidForTest. Paid purchases are kept as owned items in memory, owned lists and consumes work on
// them, and product details come only from products a test adds with addProductForTest. Every answer
// is delivered later on the main thread, as the SDK's are.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IapHelper
{
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_ALREADY_PURCHASED = -1003;
    /** Status of a consume whose purchase id is not an owned consumable. */
    public static final int CONSUME_STATUS_NOT_CONSUMABLE = 1;

    private static IapHelper instance;
    private static boolean paid = false;
    private static boolean paidConsumable = false;
    /** purchase id -> owned item */
    private static final Map<String, OwnedProductVo> owned = new LinkedHashMap<>();
    /** item id -> product */
    private static final Map<String, ProductVo> products = new LinkedHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IapHelper() {}

    public static synchronized IapHelper getInstance(Context context)
    {
        if (instance == null)
            instance = new IapHelper();
        return instance;
    }

    /** Test hook: later payments are paid (true) or cancelled (false); paid items are consumable or not. */
    public static synchronized void setPaidForTest(boolean isPaid, boolean isConsumable)
    {
        paid = isPaid;
        paidConsumable = isConsumable;
    }

    /** Test hook: a product that getProductsDetails reports. */
    public static synchronized void addProductForTest(String itemId, double price, String priceString, String currencyUnit)
    {
        products.put(itemId, new ProductVo(itemId, price, priceString, currencyUnit));
    }

    /** Test hook: back to no products, nothing owned, payments cancelled. */
    public static synchronized void resetForTest()
    {
        paid = false;
        paidConsumable = false;
        owned.clear();
        products.clear();
    }

    public void startPayment(String itemId, String passThroughParam, OnPaymentListener listener)
    {
        ErrorVo error;
        PurchaseVo purchase = null;
        synchronized (IapHelper.class)
        {
            boolean alreadyOwned = false;
            for (OwnedProductVo item : owned.values())
                if (item.getItemId().equals(itemId) && !item.getIsConsumable())
                    alreadyOwned = true;

            if (!paid)
                error = new ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment is cancelled.");
            else if (alreadyOwned)
                error = new ErrorVo(IAP_ERROR_ALREADY_PURCHASED, "Already purchased.");
            else
            {
                String purchaseId = UUID.randomUUID().toString();
                owned.put(purchaseId, new OwnedProductVo(itemId, purchaseId, paidConsumable));
                purchase = new PurchaseVo(itemId, purchaseId, paidConsumable, "");
                error = new ErrorVo(IAP_ERROR_NONE, "");
            }
        }
        final PurchaseVo result = purchase;
        mainHandler.post(() -> listener.onPayment(error, result));
    }

    /**
     * productType is ignored in this stub, so every owned item comes back whatever type is asked
     * for, where the Samsung SDK returns only the items of that type.
     */
    public void getOwnedList(String productType, OnGetOwnedListListener listener)
    {
        ArrayList<OwnedProductVo> list;
        synchronized (IapHelper.class)
        {
            list = new ArrayList<>(owned.values());
        }
        mainHandler.post(() -> listener.onGetOwnedProducts(new ErrorVo(IAP_ERROR_NONE, ""), list));
    }

    /** Consumes the owned consumables among the comma-separated purchase ids. */
    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener)
    {
        ArrayList<ConsumeVo> list = new ArrayList<>();
        synchronized (IapHelper.class)
        {
            for (String purchaseId : purchaseIds.split(","))
            {
                OwnedProductVo item = owned.get(purchaseId);
                if (item != null && item.getIsConsumable())
                {
                    owned.remove(purchaseId);
                    list.add(new ConsumeVo(purchaseId, IAP_ERROR_NONE));
                }
                else
                    list.add(new ConsumeVo(purchaseId, CONSUME_STATUS_NOT_CONSUMABLE));
            }
        }
        mainHandler.post(() -> listener.onConsumePurchasedItems(new ErrorVo(IAP_ERROR_NONE, ""), list));
    }

    /** Details of the known products among the comma-separated item ids. */
    public void getProductsDetails(String itemIds, OnGetProductsDetailsListener listener)
    {
        ArrayList<ProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class)
        {
            // An empty itemIds splits into one empty id, which matches no added product, so this
            // stub answers with an empty list, where the Samsung SDK returns every product for an
            // empty string.
            for (String itemId : itemIds.split(","))
                if (products.containsKey(itemId))
                    list.add(products.get(itemId));
        }
        mainHandler.post(() -> listener.onGetProducts(new ErrorVo(IAP_ERROR_NONE, ""), list));
    }
}
