/*
 * Checks how BillingAmazon turns Amazon IAP responses into recorder entries and analytics events.
 * The tests build the response objects directly and pass them to the listener methods, so no store
 * connection is involved. One test checks which receipts reach the recorder. The other delivers
 * product data with a formatted price, then checks the revenue event sent after a successful
 * purchase.
 */
package com.quanevo.bfg.placeholder.billing.amazon

import android.app.Activity
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.RequestId
import com.quanevo.bfg.placeholder.billing.BillingHost
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageProcessor
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class BillingAmazonTest : BillingHost() {
    @Test
    fun receiptsAreReportedUnlessCancelled() {
        // The activity is built but never started, and start() is not called, because this test
        // checks only the recorder output.
        val amazon = BillingAmazon(Robolectric.buildActivity(Activity::class.java).get(), recorder, Locale.US, NativeMessageProcessor)
        // Receipt b is built cancelled, and only a appears in the expected list.
        amazon.onPurchaseUpdatesResponse(PurchaseUpdatesResponseBuilder().setRequestId(RequestId()).setUserData(user()).setHasMore(false)
            .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setReceipts(listOf(receipt("a"), receipt("b", true))).build())
        // An already-purchased response is still reported, with its own code, as the second entry.
        amazon.onPurchaseResponse(PurchaseResponseBuilder().setRequestId(RequestId())
            .setRequestStatus(PurchaseResponse.RequestStatus.ALREADY_PURCHASED).setReceipt(receipt("c")).build())
        assertEquals(listOf("0 a ", "7 c "), got)
    }

    @Test
    fun aPaidPurchaseReportsItsRevenueToAnalytics() {
        start()
        val amazon = BillingAmazon(activity, recorder, Locale.US, NativeMessageProcessor)
        // The product data is delivered before the purchase because the purchase event's value is
        // expected to come from this product's price.
        amazon.onProductDataResponse(ProductDataResponseBuilder().setRequestId(RequestId()).setUnavailableSkus(emptySet())
            .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL).setProductData(mapOf("gems" to product("gems", "$1,234.50"))).build())
        amazon.onPurchaseResponse(PurchaseResponseBuilder().setRequestId(RequestId())
            .setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL).setReceipt(receipt("gems")).setUserData(user()).build())
        // The price "$1,234.50" is expected as "1234.5": the currency sign and the grouping comma
        // are dropped, and so is the trailing zero. The marketplace comes from Locale.US, and the
        // transaction id is the receipt id produced by the receipt helper.
        assertEquals(listOf(mapOf("product_id" to "gems", "value" to "1234.5", "marketplace" to "US", "transaction_id" to "r-gems")),
            firebaseEvents().filter { it.first == "in_app_purchase" }.map { it.second })
    }
}
