/*
 * Every public call goes through whenConnected, which runs it at once on a ready client or queues
 * it behind one connection attempt. Product details and purchases are cached by sku, and details
 * are also pushed to the engine with price, decimal price and currency symbol. Purchase outcomes,
 * errors and already-owned items reach checkPurchaseCallback one sku at a time. Acknowledge and
 * consume find their purchase in the cache or by a fresh query. The connection ends when the
 * activity is destroyed.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessage
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener

import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

import org.json.JSONObject

/**
 * Google Play Billing. Results go to the [CheckPurchaseCallback] with Play's response codes
 * (they are the codes of BillingServiceManager.IInAppBillingResponceCode); item details go to
 * the engine as message 5000. Ids given to acknowledge and consume may be skus or purchase tokens.
 */
class BillingGoogleNew(private val activity: Activity,
                       private val checkPurchaseCallback: CheckPurchaseCallback,
                       private var locale: Locale,
                       private val nativeMessageListener: NativeMessageListener): BillingService, PurchasesUpdatedListener {
    private val LOG_TAG = javaClass.simpleName
    private val BILLING_NAME = "google"

    /**
     * This class is the purchase listener, so every flow result arrives in onPurchasesUpdated;
     * pending purchases are allowed and reach handlePurchase as PENDING.
     */
    private val billingClient = BillingClient.newBuilder(App.app).setListener(this).enablePendingPurchases().build()
    // Callers waiting for the connection that is under way: (on ready, on failure with the response code)
    private val waitingForConnection = ArrayList<Pair<() -> Unit, (Int) -> Unit>>()
    private val productDetails = HashMap<String, ProductDetails>()
    // sku -> its purchase, from purchase results and purchase queries
    private val purchases = HashMap<String, Purchase>()
    // The sku of the purchase flow in progress: failures of the flow are reported for it.
    private var currentPurchaseSku = ""

    override fun getName() = BILLING_NAME
    /**
     * The currency of the first cached product with a one-time offer, in HashMap order; it is
     * empty until details have been queried.
     */
    override fun getCurrency() = productDetails.values.firstNotNullOfOrNull { it.oneTimePurchaseOfferDetails?.priceCurrencyCode } ?: ""

    /**
     * onDone runs only after a successful connection; a failed setup is just logged.
     */
    override fun initialize(onDone: () -> Unit) {
        whenConnected({ onDone() }, { Log.e(LOG_TAG, "initialize: billing is not available ($it)") })
    }

    override fun purchase(sku: String, payload: String) {
        currentPurchaseSku = sku
        whenConnected({
            val details = productDetails[sku]
            if (details != null)
                launchPurchase(details)
            else
                queryProductDetails(arrayOf(sku), BillingClient.ProductType.INAPP) { result ->
                    val queried = productDetails[sku]
                    when {
                        queried != null -> launchPurchase(queried)
                        // A successful query that still has no details for the sku, for example an
                        // id Play does not know, is reported as ITEM_UNAVAILABLE; a failed query
                        // passes on its own code.
                        result.responseCode == BillingClient.BillingResponseCode.OK ->
                            checkPurchaseCallback.invoke(-1, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, sku, null)
                        else -> checkPurchaseCallback.invoke(-1, result.responseCode, sku, null)
                    }
                }
        }, { responseCode -> checkPurchaseCallback.invoke(-1, responseCode, sku, null) })
    }

    private fun launchPurchase(details: ProductDetails) {
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
            .build()
        // The flow starts on the UI thread; a started flow answers later through
        // onPurchasesUpdated, so only a refused launch is reported here, for the product's id.
        activity.runOnUiThread {
            val result = billingClient.launchBillingFlow(activity, params)
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.e(LOG_TAG, "launchBillingFlow: ${result.responseCode} ${result.debugMessage}")
                checkPurchaseCallback.invoke(-1, result.responseCode, details.productId, null)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: MutableList<Purchase>?) {
        Log.d(LOG_TAG, "onPurchasesUpdated: ${billingResult.responseCode} ${billingResult.debugMessage}")
        // Any code but OK, for example USER_CANCELED, comes without purchases and is reported for
        // currentPurchaseSku with no signature; an OK result with a null list takes that branch
        // too.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            for (purchase in purchaseList)
                handlePurchase(purchase, BillingClient.BillingResponseCode.OK)
        }
        else {
            checkPurchaseCallback.invoke(-1, billingResult.responseCode, currentPurchaseSku, null)
        }
    }

    /**
     * Reports each sku of a completed purchase. A pending purchase is reported when Play
     * completes it.
     */
    private fun handlePurchase(purchase: Purchase, responseCode: Int) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            Log.d(LOG_TAG, "purchase ${purchase.products} is pending")
            return
        }
        // Several products in one purchase are cached and reported one by one, each with the same
        // signature.
        for (sku in purchase.products) {
            purchases[sku] = purchase
            checkPurchaseCallback.invoke(-1, responseCode, sku, purchase.signature)
        }
    }

    /**
     * Owned purchases are reported as already owned.
     */
    override fun getPurchases() {
        // Each owned, completed purchase is reported with ITEM_ALREADY_OWNED; a failure reports
        // nothing.
        whenConnected({
            queryPurchases {
                for (purchase in it)
                    handlePurchase(purchase, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            }
        }, { Log.e(LOG_TAG, "getPurchases: billing is not available ($it)") })
    }

    private fun queryPurchases(onResult: (List<Purchase>) -> Unit) {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        // On failure onResult never runs, so getPurchases and withPurchase simply stop; on success
        // every returned purchase, pending ones included, is first cached under each of its skus.
        billingClient.queryPurchasesAsync(params) { result, purchaseList ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.e(LOG_TAG, "queryPurchasesAsync: ${result.responseCode} ${result.debugMessage}")
                return@queryPurchasesAsync
            }
            for (purchase in purchaseList)
                for (sku in purchase.products)
                    purchases[sku] = purchase
            onResult(purchaseList)
        }
    }

    override fun requestDetails(ids: Array<String>) {
        requestDetails(ids, BillingClient.ProductType.INAPP)
    }

    override fun requestDetails(ids: Array<String>, productType: String) {
        if (ids.isEmpty())
            return
        whenConnected({
            queryProductDetails(ids, productType) { }
        }, { Log.e(LOG_TAG, "requestDetails: billing is not available ($it)") })
    }

    private fun queryProductDetails(ids: Array<String>, productType: String, onDone: (BillingResult) -> Unit) {
        val products = ids.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build() }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params) { result, detailsList ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK)
                Log.e(LOG_TAG, "queryProductDetailsAsync: ${result.responseCode} ${result.debugMessage}")
            for (details in detailsList) {
                productDetails[details.productId] = details
                // Every product is cached, but only a product with a one-time offer is sent to the
                // engine.
                val offer = details.oneTimePurchaseOfferDetails ?: continue
                try {
                    val productJson = JSONObject()
                    productJson.put("price", offer.formattedPrice)
                    // Micros are millionths of the unit: 1990000 gives 1.990000, stripped to
                    // "1.99"; 10000000 strips to 1E+1, which toPlainString writes as "10".
                    productJson.put("price_decimal", BigDecimal.valueOf(offer.priceAmountMicros, 6).stripTrailingZeros().toPlainString())
                    // The symbol depends on locale, for example "$" for USD in a US English
                    // locale; an unknown code throws, so that product's message is skipped and the
                    // others still go out.
                    productJson.put("currency_symbol", Currency.getInstance(offer.priceCurrencyCode).getSymbol(locale))
                    nativeMessageListener.pushMessage(NativeMessage.ID.IAPItemDetailsRequestResult, details.productId, productJson.toString())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            onDone(result)
        }
    }

    override fun acknowledge(token: String) {
        withPurchase(token) { purchase ->
            if (purchase.isAcknowledged)
                return@withPurchase
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) { result ->
                Log.d(LOG_TAG, "acknowledgePurchase $token: ${result.responseCode} ${result.debugMessage}")
            }
        }
    }

    override fun consume(token: String) {
        withPurchase(token) { purchase ->
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.consumeAsync(params) { result, _ ->
                Log.d(LOG_TAG, "consumeAsync $token: ${result.responseCode} ${result.debugMessage}")
                if (result.responseCode == BillingClient.BillingResponseCode.OK)
                    // Every sku entry with this token leaves the cache, so a later lookup of it
                    // queries Play again.
                    purchases.values.removeAll { it.purchaseToken == purchase.purchaseToken }
            }
        }
    }

    /**
     * Finds the purchase of a sku or purchase token, querying the owned purchases when it is not
     * known yet. Nothing happens for an id that is not owned.
     */
    private fun withPurchase(id: String, action: (Purchase) -> Unit) {
        whenConnected({
            // The id is tried as a sku key first, then as a purchase token.
            val known = purchases[id] ?: purchases.values.firstOrNull { it.purchaseToken == id }
            if (known != null)
                action(known)
            else
                queryPurchases {
                    val owned = purchases[id] ?: purchases.values.firstOrNull { it.purchaseToken == id }
                    if (owned != null) action(owned) else Log.d(LOG_TAG, "$id is not owned")
                }
        }, { Log.e(LOG_TAG, "billing is not available ($it), nothing done for $id") })
    }

    /**
     * A ready client runs onReady at once, on the caller's thread. Otherwise the callbacks wait in
     * the list, and only the caller that made the list non-empty starts a connection: purchase and
     * requestDetails called together before setup share one startConnection.
     */
    private fun whenConnected(onReady: () -> Unit, onUnavailable: (Int) -> Unit) {
        if (billingClient.isReady) {
            onReady()
            return
        }
        val startConnection: Boolean
        synchronized(waitingForConnection) {
            waitingForConnection.add(Pair(onReady, onUnavailable))
            startConnection = waitingForConnection.size == 1
        }
        if (!startConnection)
            return
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(LOG_TAG, "onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}")
                // The list is copied and cleared under the lock, then run outside it, so a
                // callback that calls whenConnected again neither holds the lock nor is dropped by
                // the clear.
                val waiting = synchronized(waitingForConnection) {
                    ArrayList(waitingForConnection).also { waitingForConnection.clear() }
                }
                for ((ready, unavailable) in waiting) {
                    // All waiters share the outcome: onReady on OK, otherwise onUnavailable with
                    // the setup's code.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) ready() else unavailable(billingResult.responseCode)
                }
            }
            // A disconnect is only logged; the next whenConnected finds the client not ready and
            // connects again.
            override fun onBillingServiceDisconnected() {
                Log.d(LOG_TAG, "onBillingServiceDisconnected")
            }
        })
    }

    override fun onActivityCreate() {}
    override fun onActivityStart() {}
    override fun onActivityResume() {}
    override fun onActivityPause() {}
    override fun onActivityStop() {}
    override fun onActivityDestroy() {
        billingClient.endConnection()
    }
    override fun onActivityNewIntent(intent: Intent) {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {}
    override fun onActivityBackPressed() {}
    override fun onMobileIntegrationInitialized() {}
}
