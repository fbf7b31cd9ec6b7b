package com.quanevo.bfg.placeholder.billing.amazon

import android.app.Activity
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder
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
        val amazon = BillingAmazon(Robolectric.buildActivity(Activity::class.java).get(), recorder, Locale.US, NativeMessageProcessor)
        amazon.onPurchaseUpdatesResponse(PurchaseUpdatesResponseBuilder().setRequestId(RequestId()).setUserData(user()).setHasMore(false)
            .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setReceipts(listOf(receipt("a"), receipt("b", true))).build())
        amazon.onPurchaseResponse(PurchaseResponseBuilder().setRequestId(RequestId())
            .setRequestStatus(PurchaseResponse.RequestStatus.ALREADY_PURCHASED).setReceipt(receipt("c")).build())
        assertEquals(listOf("0 a ", "7 c "), got)
    }
}
