/*
 * Adapts the Amazon Appstore in-app purchasing SDK to the app's BillingService interface. Requests
 * go out through static PurchasingService calls, and their answers come back later through the
 * PurchasingListener callbacks on this same object, which initialize registers. Product data
 * answers replace the cached product map and are forwarded to native code as JSON. Purchase
 * answers and purchase-update answers become CheckPurchaseCallback calls plus fulfillment notices.
 * The product map, the current user id and the map of skus per pending purchase request are the
 * state shared between the request methods and the callbacks.
 */
package com.quanevo.bfg.placeholder.billing.amazon

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.RequestId
import com.amazon.device.iap.model.UserData
import com.amazon.device.iap.model.UserDataResponse
import com.quanevo.analytics.AnalyticsWrapper
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.billing.BillingListener
import com.quanevo.bfg.placeholder.billing.BillingService
import com.quanevo.bfg.placeholder.billing.CheckPurchaseCallback
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessage
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

/**
 * Serves as both the request side (BillingService) and the response side (PurchasingListener), so
 * every SDK answer lands on the instance that registered itself in initialize.
 */
class BillingAmazon(
    private val activity: Activity,
    private val checkPurchaseCallback: CheckPurchaseCallback,
    private var locale: Locale,
    private val nativeMessageListener: NativeMessageListener
) :
    BillingService, BillingListener, PurchasingListener {

    // The current amazon UserId.
    private var currentUserId: String? = ""
    // Current marketplace
    private var currentMarketplace: String? = ""
    // products hash map
    private var inAppProducts: Map<String, Product> = HashMap()
    // The sku of each purchase request: a failed purchase's response has no receipt
    private val purchaseSkus = ConcurrentHashMap<RequestId, String>()

    init {
        // LOG_TAG lives in the companion, so every instance shares it and overwrites it with the
        // same class name when it is constructed.
        LOG_TAG = javaClass.simpleName
    }

    // Getters

    override fun getName() = "amazon"

    /**
     * The currency is fixed and does not follow the locale or the marketplace from user data.
     */
    override fun getCurrency() = "USD"

    override fun getPurchases() {
        // Passing true asks for the receipt history from the start. onPurchaseUpdatesResponse then
        // fetches any further pages with false.
        PurchasingService.getPurchaseUpdates(true)
    }

    override fun initialize(onDone: () -> Unit) {
        // Registers with the application object rather than the activity. onDone runs straight
        // after registration, before any SDK response has arrived.
        PurchasingService.registerListener(App.app, this)
        onDone()
    }

    /**
     * This starts the purchase flow with a product.
     * Sends intent off to Amazon Appstore to do the purchase.
     * Fires [BillingAmazon.onPurchaseResponse] when finished.
     *
     * @param sku the product sku
     * @param payload unused by the Amazon Appstore
     */
    override fun purchase(sku: String, payload: String) {
        // purchase returns its RequestId at once, and the sku is stored under it.
        // onPurchaseResponse can then name the product even when the response carries no receipt.
        // That method removes the entry again.
        purchaseSkus[PurchasingService.purchase(sku)] = sku
    }

    /**
     * productType is ignored, because Amazon product data requests take only skus.
     */
    override fun requestDetails(ids: Array<String>, productType: String) = requestDetails(ids)

    override fun requestDetails(ids: Array<String>) {
        // The request is issued from a new thread, and its result arrives in
        // onProductDataResponse. Duplicate ids collapse into one entry of the set.
        Thread {
            val productSet = HashSet<String>()
            for (id in ids) {
                productSet.add(id)
            }
            PurchasingService.getProductData(productSet)
        }.start()
    }

    override fun onActivityCreate() {
        Log.d(LOG_TAG, "onActivityCreate started")
        Log.d(LOG_TAG, "onActivityCreate ended")
    }

    override fun onActivityStart() {}

    override fun onActivityNewIntent(intent: Intent) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {}

    /**
     * Requests fresh user data from the Amazon Appstore whenever the activity resumes.
     */
    override fun onActivityResume() {
        // Each resume refreshes currentUserId and currentMarketplace through onUserDataResponse.
        // Until the first success, both stay empty strings.
        PurchasingService.getUserData()
    }

    override fun onActivityPause() {}

    override fun onActivityStop() {}

    override fun onActivityDestroy() {}

    override fun onActivityBackPressed() {}

    override fun acknowledge(token: String) {

    }

    override fun consume(token: String) {

    }

    override fun onMobileIntegrationInitialized() { }

    /**
     * The callback that contains all the product data metadata requested
     * when [PurchasingService.getProductData] is called.
     *
     * @param response The [ProductDataResponse] instance
     * containing the Products metadata requested.
     */
    override fun onProductDataResponse(response: ProductDataResponse?) {
        Log.d(LOG_TAG, "onProductDataResponse started")
        if (null == response) {
            Log.e(LOG_TAG, "onProductDataResponse: response is null")
            Log.d(LOG_TAG, "onProductDataResponse ended")
            return
        }
        val status = response.requestStatus
        Log.d(LOG_TAG, "onProductDataResponse: RequestStatus ($status)")
        when (status) {
            ProductDataResponse.RequestStatus.SUCCESSFUL -> {
                Log.d(LOG_TAG, "onProductDataResponse: Successful")

                // Check if any product skus are unavailable
                val unavailableSkus = response.unavailableSkus
                if (unavailableSkus.size > 0) {
                    Log.d(LOG_TAG, "onProductDataResponse: " + unavailableSkus.size + " unavailable skus")
                    for (sku in unavailableSkus) {
                        Log.d(LOG_TAG, "unavailable sku: $sku")
                    }
                }
                // Set the InAppProducts to the hashmap in response
                inAppProducts = response.productData
                // The map has just been replaced as a whole, so skus cached by an earlier request
                // but missing from this response can no longer be found by getProductBySku.
                for (product in inAppProducts.values) {
                    // Each product has its own try block, so a price that fails to parse skips
                    // only that product's message.
                    try {
                        val productJson = JSONObject()
                        productJson.put("price", product.price)
                        // For example, a price of "$1.99" with Locale.US is stripped to "1.99" in
                        // parsePrice and sent as "1.99".
                        productJson.put("price_decimal", parsePrice(product.price, locale).toString())
                        // The symbol is fixed, whatever symbol product.price itself contains.
                        productJson.put("currency_symbol", "$")
                        nativeMessageListener.pushMessage(NativeMessage.ID.IAPItemDetailsRequestResult, product.sku, productJson.toString())
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            ProductDataResponse.RequestStatus.FAILED, ProductDataResponse.RequestStatus.NOT_SUPPORTED -> {
                // Only a log line is written here. No retry is issued, so the caller must call
                // requestDetails again.
                Log.d(LOG_TAG, "onProductDataResponse: failed, should retry request\"")
            }
            else -> Log.e(LOG_TAG, "onProductDataResponse: unreachable")
        }
        Log.d(LOG_TAG, "onProductDataResponse ended")
    }

    /**
     * The callback handler that gets called when `PurchasingService.getPurchaseUpdates` is called.
     * The response can include both the receipts that you have not yet been notified about
     * and your historical receipts.
     *
     * Each receipt that is not cancelled is reported to the [CheckPurchaseCallback]
     * and its fulfillment is reported to the Amazon Appstore SDK.
     *
     * @param response The [PurchaseUpdatesResponse] for your request to `PurchasingService.getPurchaseUpdates`.
     */
    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse?) {
        Log.d(LOG_TAG, "onPurchaseUpdatesResponse started")
        if (null == response) {
            Log.e(LOG_TAG, "onPurchaseUpdatesResponse: response is null")
            Log.d(LOG_TAG, "onPurchaseUpdatesResponse ended")
            return
        }
        val purchaseUpdatesRequestId = response.requestId.toString()
        val userId = response.userData.userId
        val purchaseUpdatesResponseStatus = response.requestStatus
        Log.d(LOG_TAG, "onPurchaseUpdatesResponse: requestId ($purchaseUpdatesRequestId) userId ($userId) purchaseUpdatesResponseStatus ($purchaseUpdatesResponseStatus)")
        when (purchaseUpdatesResponseStatus) {
            PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL -> {
                // Process receipts
                for (receipt in response.receipts) {
                    // With reset true, old receipts come back too, so the callback and
                    // notifyFulfillment can run again for a sku already reported.
                    handleReceipt(receipt, response.userData)
                }
                // If there are more receipts, call getPurchaseUpdates again
                // with the reset flag set to false
                if (response.hasMore()) {
                    // Each further page arrives as another call to this method, which keeps
                    // requesting pages until hasMore is false.
                    PurchasingService.getPurchaseUpdates(false)
                }
            }
            PurchaseUpdatesResponse.RequestStatus.FAILED, PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED -> Log.d(LOG_TAG, "onPurchaseUpdatesResponse: failed, should retry request")
            else -> Log.e(LOG_TAG, "onPurchaseUpdatesResponse: unreachable")
        }
        Log.d(LOG_TAG, "onPurchaseUpdatesResponse ended")
    }


    /**
     * gets the according Product from the product map.
     *
     * @param sku the amazon product sku
     * @return the matching Product, or null if it is unknown
     */
    fun getProductBySku(sku: String): Product? {
        // Returns null for any sku not in the last product data response. This includes the empty
        // sku that onPurchaseResponse uses when it has no other source.
        return if (inAppProducts.containsKey(sku)) {
            inAppProducts[sku]
        } else null
    }

    /**
     * Reports a non-cancelled receipt to the [CheckPurchaseCallback] and notifies
     * the Amazon Appstore of the product's fulfillment.
     *
     * @param receipt the amazon receipt
     */
    fun handleReceipt(receipt: Receipt, userData: UserData?) {
        try {
            val productSku = receipt.sku
            // Cancelled receipts are skipped silently: there is no callback and no fulfillment
            // notice.
            if (!receipt.isCanceled) {
                // The second argument tells outcomes apart across this class: 0 here, 7 for
                // already purchased, 4 for an invalid sku, 6 for failed or not supported. The user
                // id comes from the last successful onUserDataResponse, not from the userData
                // argument.
                checkPurchaseCallback.invoke(-1, 0, productSku, currentUserId)
                // This sits in the same try block as the callback, so if the callback throws, no
                // fulfillment is reported.
                PurchasingService.notifyFulfillment(receipt.receiptId, FulfillmentResult.FULFILLED)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * The callback handler that notifies your application if the purchase is
     * successful, already purchased (consumables only), invalid SKU,
     * fails, or not supported.
     *
     * @param response The [PurchaseResponse] containing the result of the `RequestId` request key.
     */
    override fun onPurchaseResponse(response: PurchaseResponse?) {
        Log.d(LOG_TAG, "onPurchaseResponse started")
        if (null == response) {
            Log.e(LOG_TAG, "onPurchaseResponse: response is null")
            Log.d(LOG_TAG, "onPurchaseResponse ended")
            return
        }
        val requestId = response.requestId.toString()
        val userId = response.userData?.userId
        val status = response.requestStatus
        Log.d(LOG_TAG, "onPurchaseResponse: requestId ($requestId) userId ($userId) purchaseRequestStatus ($status)")
        // Removing the entry happens on every status, so finished requests never stay in the map.
        // A receipt's sku takes precedence. With neither a receipt nor a stored entry, the sku is
        // "".
        var productSku = purchaseSkus.remove(response.requestId) ?: ""
        if (null != response.receipt) {
            productSku = response.receipt.sku
        }
        val product = getProductBySku(productSku)
        when (status) {
            PurchaseResponse.RequestStatus.SUCCESSFUL -> {
                Log.d(LOG_TAG, "onPurchaseResponse: receipt json: " + response.receipt.toJSON())
                if (product != null) {
                    try {
                        val marketplace = response.userData.marketplace
                        // Revenue uses the cached product price parsed with the current locale. It
                        // is skipped when the product was never loaded. A parse failure is caught,
                        // so handleReceipt below still runs.
                        AnalyticsWrapper.sendRevenue(productSku, parsePrice(product.price, locale).toDouble(), marketplace, response.receipt.receiptId)

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
                // handleReceipt reports code 0 to the callback and tells Amazon the receipt was
                // fulfilled.
                handleReceipt(response.receipt, response.userData)
            }
            PurchaseResponse.RequestStatus.ALREADY_PURCHASED -> {
                Log.d(LOG_TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.")
                // No fulfillment notice is sent here; only the callback learns of the state.
                checkPurchaseCallback.invoke(-1, 7, productSku, currentUserId)
            }
            PurchaseResponse.RequestStatus.INVALID_SKU -> {
                Log.d(LOG_TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.")
                checkPurchaseCallback.invoke(-1, 4, productSku, currentUserId)
            }
            PurchaseResponse.RequestStatus.FAILED -> {
                Log.d(LOG_TAG, "onPurchaseResponse: failed, so remove purchase request from local storage")
                checkPurchaseCallback.invoke(-1, 6, productSku, currentUserId)
            }
            PurchaseResponse.RequestStatus.NOT_SUPPORTED -> {
                Log.d(LOG_TAG, "onPurchaseResponse: not supported")
                // NOT_SUPPORTED is reported with the same code as FAILED, so the callback cannot
                // tell the two apart.
                checkPurchaseCallback.invoke(-1, 6, productSku, currentUserId)
            }
            else // Fail Gracefully
            -> Log.e(LOG_TAG, "onPurchaseResponse: unreachable")
        }
        Log.d(LOG_TAG, "onPurchaseResponse ended")
    }

    /**
     * Stores the current user's marketplace and user id when the request succeeds.
     *
     * @param response The [UserDataResponse] containing the result of the `RequestId` request key.
     */
    override fun onUserDataResponse(response: UserDataResponse) {
        Log.d(LOG_TAG, "onUserDataResponse started")
        val status = response.requestStatus
        // On any status other than success, the previous marketplace and user id are kept, so a
        // failed refresh leaves the last known values in place.
        when (status) {
            UserDataResponse.RequestStatus.SUCCESSFUL -> {
                currentMarketplace = response.userData.marketplace
                currentUserId = response.userData.userId
            }
            else -> {}
        }
    }

    @Throws(ParseException::class)
    private fun parsePrice(price: String, locale: Locale): BigDecimal {
        // The locale decides which character is the decimal separator. With Locale.US, "1,299.00"
        // parses to 1299.00. With Locale.GERMANY, "1.299,00" gives the same value.
        val numberFormat = NumberFormat.getNumberInstance(locale)

        // this is important to create a BigDecimal instead of double
        if (numberFormat is DecimalFormat)
            // This makes parse return a BigDecimal, which the cast at the end relies on, and it
            // avoids binary rounding of prices such as 1.99.
            numberFormat.setParseBigDecimal(true)

        // we need to remove any chars that are not digits or delimiter (',' or '.')
        val value = numberFormat.parse(price.replace("[^\\d.,]".toRegex(), ""))
        return value as BigDecimal
    }

    /**
     * Holds only the log tag, shared by all instances.
     */
    companion object Static {
        // The tag string to print in the logger.
        private var LOG_TAG = ""
    }
}
