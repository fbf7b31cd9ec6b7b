/*
 * Adapts the Samsung IapHelper to the BillingService contract for the Galaxy Store. A purchase
 * hands the sku to a shared PaymentAdapter and then starts the payment. Owned-item queries go
 * through an OwnedListAdapter. Both adapters report to the CheckPurchaseCallback supplied by the
 * caller. Product details are pushed straight to native code, one message per product. initialize
 * completes at once and every lifecycle hook does nothing.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.content.Intent

import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.billing.GalaxyAdapters.OwnedListAdapter
import com.quanevo.bfg.placeholder.billing.GalaxyAdapters.PaymentAdapter
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessage
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener
import com.samsung.android.sdk.iap.lib.helper.IapHelper

import java.util.Locale

import org.json.JSONObject

class BillingGalaxyStore(private val activity: Activity,
                         private val checkPurchaseCallback: CheckPurchaseCallback,
                         private var locale: Locale,
                         private val nativeMessageListener: NativeMessageListener): BillingService {
    private val LOG_TAG = javaClass.simpleName
    private val BILLING_NAME = "galaxy"

    /**
     * Both adapters are built from this one helper and the same callback, so payment results and
     * owned-list results reach the same CheckPurchaseCallback.
     */
    private var iapHelper = IapHelper.getInstance(App.app)
    private var ownedListAdapter = OwnedListAdapter(iapHelper, checkPurchaseCallback)
    private var paymentAdapter = PaymentAdapter(iapHelper, checkPurchaseCallback)

    override fun getName() = BILLING_NAME
    /**
     * An empty currency string; product currency is sent per item in requestDetails instead.
     */
    override fun getCurrency() = ""
    override fun initialize(onDone: () -> Unit) {
        onDone()
    }
    override fun purchase(sku: String, payload: String) {
        // The sku is given to the reused adapter before the payment starts; the payload argument
        // is never passed to the store.
        paymentAdapter.setCurrentPurchase(sku)
        iapHelper.startPayment(sku, null, paymentAdapter)
    }
    override fun getPurchases() {
        // The "all" type asks for owned items of every product type, and the results go to
        // ownedListAdapter.
        iapHelper.getOwnedList("all", ownedListAdapter)
    }
    override fun requestDetails(ids: Array<String>) {
        // Ids are sent as one comma-joined string, so ["a", "b"] becomes "a,b".
        iapHelper.getProductsDetails(ids.joinToString(",")) { errorVo, products ->
            if (errorVo == null || errorVo.errorCode != IapHelper.IAP_ERROR_NONE || products == null)
                // A null error object, any error code other than IAP_ERROR_NONE, or a null list
                // drops the whole response, and nothing is pushed to native.
                return@getProductsDetails
            for (product in products) {
                // Each product becomes JSON with price, price_decimal and currency_symbol, and the
                // item id goes as a separate message argument.
                val productJson = JSONObject()
                productJson.put("price", product.itemPriceString)
                productJson.put("price_decimal", product.itemPrice.toString())
                productJson.put("currency_symbol", product.currencyUnit)
                nativeMessageListener.pushMessage(NativeMessage.ID.IAPItemDetailsRequestResult, product.itemId, productJson.toString())
            }
        }
    }
    /**
     * productType is ignored, and both overloads make the same request.
     */
    override fun requestDetails(ids: Array<String>, productType: String) = requestDetails(ids)
    override fun acknowledge(token: String) {}
    override fun consume(token: String) {}
    override fun onActivityCreate() {}
    override fun onActivityStart() {}
    override fun onActivityResume() {}
    override fun onActivityPause() {}
    override fun onActivityStop() {}
    override fun onActivityDestroy() {}
    override fun onActivityNewIntent(intent: Intent) {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {}
    override fun onActivityBackPressed() {}
    override fun onMobileIntegrationInitialized() {}
}
