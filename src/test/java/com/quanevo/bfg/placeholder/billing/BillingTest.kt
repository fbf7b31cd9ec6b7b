/*
 * Checks purchase flows for whichever store the build targets. Galaxy builds use IapHelper test
 * hooks, Amazon builds feed built responses into BillingAmazon, and other builds feed responses
 * into BillingGoogleNew, whose billing client is unavailable here, so it logs that it did nothing.
 * Each test drives the backend directly or through the engine's CallJava and JProxyJava entry
 * points, then checks engine messages, the stored unlock state and the purchase count.
 */
package com.quanevo.bfg.placeholder.billing

import com.amazon.device.iap.internal.model.*
import com.amazon.device.iap.model.*
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.quanevo.bfg.placeholder.billing.amazon.BillingAmazon
import com.quanevo.bfg.placeholder.helpers.AppSharedPreferences
import com.quanevo.bfg.placeholder.nativeProxies.JProxyJava
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava
import com.quanevo.cc5.BuildConfig
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BillingTest : BillingHost() {
    private val store = BuildConfig.STORE
    /**
     * The item description a purchase start reads: name, description, price and currency symbol.
     */
    private val item = """{"ProductName":"Gems","ProductDesc":"d","Price":"1.99","CurrencySymbol":"$"}"""
    /**
     * The prefix BillingGoogleNew logs when billing answers 3 and it skips the work for the item
     * that follows.
     */
    private val unavailable = "billing is not available (3), nothing done for "

    @Test
    fun paidUnlockIsStoredCountedAcknowledgedAndKept() {
        start()
        // Each branch delivers one successful, unacknowledged purchase of the unlock sku to the
        // store's backend.
        when (store) {
            "GALAXY_STORE" -> { IapHelper.setPaidForTest(true, false); engine { CallJava.unlockGame(unlockId) }; idle() }
            "AMAZON_APPSTORE" -> (backend() as BillingAmazon).onPurchaseResponse(PurchaseResponseBuilder().setRequestId(RequestId())
                .setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL).setReceipt(receipt(unlockId)).setUserData(user()).build())
            else -> (backend() as BillingGoogleNew).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                mutableListOf(Purchase("""{"productId":"$unlockId","purchaseToken":"t1","purchaseState":0,"acknowledged":false}""", "")))
        }
        // One unlock message carrying state 2, then one purchase message with code 10 for the
        // unlock sku.
        assertEquals(listOf("Message.send(1000, 2)", "Message.send(6000, 10, $unlockId)"), messages())
        assertEquals(2, AppSharedPreferences.getInt(unlockId, 0))
        assertEquals(1, count())
        // Read through the engine path to show it returns the same stored state.
        assertEquals(2, engine { CallJava.getGameUnlockState() })
        when (store) {
            "AMAZON_APPSTORE" -> assertTrue(logs("Kiwi").any { "Fulfillment" in it })
            "GOOGLE_PLAY" -> assertTrue(logs("BillingGoogleNew").contains(unavailable + unlockId))
        }
        IapHelper.resetForTest() // the store forgets: the state comes from the app's own storage
        controller!!.pause().stop().destroy()
        // After a restart the state still reads 2, now only from the stored preference.
        start()
        assertEquals(2, engine { JProxyJava.getGameUnlockState() })
    }

    @Test
    fun unpaidOrFailedPurchasesReachTheEngineAsFailures() {
        start()
        // No paid flag is set, so the purchase fails and the engine gets a failure.
        engine { JProxyJava.unlockGame(unlockId) }
        waitFor("GameUnlock.onFailure()")
        engine { CallJava.startPurchaseItem("gems", item) }
        waitFor("Message.send(6000, 11, gems)")
        // The failed unlock sends 1000 with code 11 and an empty item, then GameUnlock.onFailure;
        // the item fails with 11 for gems.
        assertEquals(listOf("Message.send(1000, 11, )", "GameUnlock.onFailure()", "Message.send(6000, 11, gems)"), messages())
        assertEquals(0, engine { CallJava.getGameUnlockState() })
        assertEquals(0, count())
    }

    @Test
    fun savedStateIsReportedAndResetPurchaseZeroesAndConsumesTheUnlockIds() {
        val ids = listOf(unlockId, "com.quanevo.chr4full.deluxe", "com.quanevo.chr4full.dop")
        start()
        engine { CallJava.saveUnlockState(3) }
        assertEquals(3, AppSharedPreferences.getInt(unlockId, 0))
        assertEquals(3, engine { JProxyJava.getGameUnlockState() })
        engine { JProxyJava.saveUnlockState(2) }
        // Sets the other unlock ids to 1 so that resetPurchase zeroing them can be seen.
        ids.drop(1).forEach { AppSharedPreferences.putInt(it, 1) }
        engine { CallJava.resetPurchase() }
        // A default of -1 tells a stored zero apart from a missing key.
        assertEquals(listOf(0, 0, 0), ids.map { AppSharedPreferences.getInt(it, -1) })
        assertEquals(0, engine { CallJava.getGameUnlockState() })
        engine { JProxyJava.resetPurchase(); CallJava.consumePurchaseItem("gems"); JProxyJava.consumePurchaseItem("gems") }
        engine { CallJava.acknowledgePurchaseItem("gems"); JProxyJava.acknowledgePurchaseItem("gems") }
        if (store == "GOOGLE_PLAY")
            // Two resets log all three ids each, then two consumes and two acknowledges log gems
            // four times.
            assertEquals(ids + ids + List(4) { "gems" }, logs("BillingGoogleNew").filter { it.startsWith(unavailable) }.map { it.removePrefix(unavailable) })
    }

    @Test
    fun itemDetailsReachTheEngine() {
        // The Galaxy test hook serves gems at 1234.5 with its formatted price and symbol.
        IapHelper.addProductForTest("gems", 1234.5, "$1,234.50", "$")
        start()
        engine { CallJava.requestPurchaseItemInfo("gems;;none;") }
        engine { JProxyJava.requestPurchaseItemInfo("gems") }
        idle()
        val details = """Message.send(5000, gems, {"price":"$1,234.50","price_decimal":"1234.5","currency_symbol":"$"})"""
        when (store) {
            "GALAXY_STORE" -> assertEquals(listOf(details, details), messages())
            "AMAZON_APPSTORE" -> {
                (backend() as BillingAmazon).onProductDataResponse(ProductDataResponseBuilder().setRequestId(RequestId())
                    .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL).setUnavailableSkus(setOf("none"))
                    .setProductData(mapOf("gems" to product("gems", "$1,234.50"))).build())
                // Amazon's price string is parsed, so the decimal reads 1234.50 rather than
                // 1234.5.
                assertEquals(listOf(details.replace("1234.5", "1234.50")), messages())
            }
            else -> {
                assertEquals(emptyList<String>(), messages())
                // Each of the two requests logs that billing is unavailable, and nothing reaches
                // the engine.
                assertEquals(2, logs("BillingGoogleNew").count { it == "requestDetails: billing is not available (3)" })
            }
        }
    }

    @Test
    fun malformedItemJsonStartsNoPurchase() {
        // The paid flag is set, so only the malformed item JSON can stop the purchase.
        IapHelper.setPaidForTest(true, true)
        start()
        engine { CallJava.startPurchaseItem("gems", "{\"ProductName\":") }
        // Renaming CurrencySymbol leaves the JSON without a field the purchase needs, so this call
        // also starts nothing.
        engine { JProxyJava.startPurchaseItem("gems", item.replace("CurrencySymbol", "Currency")) }
        idle(1000)
        assertEquals(emptyList<String>(), messages())
        assertTrue(logs("Kiwi").none { "sendPurchaseRequest" in it })
    }

    @Test
    fun storeResultsMapToPurchaseStatesAndOnlyOkIsCounted() {
        start()
        val billing = activity.billingService
        // Trace: results 0 and 7 map to 10, 12 maps to 12, and 1, 3 and 6 map to 11; only result 0
        // raises the count.
        listOf(0, 7, 12, 1, 3, 6).forEach { billing.nativeCheckPurchase(-1, it, "gems", null) }
        // For the unlock sku, result 12 sends the unlock message with state 2 before its 6000
        // message.
        billing.nativeCheckPurchase(-1, 12, unlockId, null)
        // A null item with result 0 reaches the engine as an unlock failure and is not counted.
        billing.nativeCheckPurchase(-1, 0, null, null)
        assertEquals(listOf(10, 10, 12, 11, 11, 11).map { "Message.send(6000, $it, gems)" } + listOf("Message.send(1000, 2)",
            "Message.send(6000, 12, $unlockId)", "Message.send(1000, 11, )", "GameUnlock.onFailure()"), messages())
        assertEquals(1, count())
    }
}
