/*
 * Base class for billing tests. It provides a callback that records purchase checks, the store
 * backend behind BillingServiceManager, the engine log filtered to purchase messages, and builders
 * for Amazon IAP user data, receipts and products used to fake store responses. After each test it
 * clears the Galaxy helper's test state, the Checkout paid flag and the app's preferences.
 */
package com.quanevo.bfg.placeholder.billing

import com.amazon.device.iap.internal.model.ProductBuilder
import com.amazon.device.iap.internal.model.ReceiptBuilder
import com.amazon.device.iap.internal.model.UserDataBuilder
import com.amazon.device.iap.model.ProductType
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.QuaneVoActivity
import com.quanevo.bfg.placeholder.helpers.AppSharedPreferences
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import java.util.Date
import org.junit.After
import org.robolectric.shadows.ShadowLog
import ru.yoomoney.sdk.kassa.payments.Checkout

abstract class BillingHost : AppHost() {
    /**
     * The sku for unlocking the game; purchases of it report through the 1000 and GameUnlock
     * messages as well as 6000.
     */
    protected val unlockId = "com.quanevo.chr4full.unlock"
    protected lateinit var activity: QuaneVoActivity
    protected val got = ArrayList<String>()
    /**
     * Records each check as "result item signature"; error callbacks are ignored.
     */
    protected val recorder = object : CheckPurchaseCallback {
        override fun invoke(p: Int, result: Int, item: String?, signature: String?) { got += "$result $item $signature" }
        override fun invoke(p: Int, error: Array<String>?) {}
    }

    protected fun start() { activity = launch() }
    /**
     * The backend field is private, so it is read by reflection and cast by each test to the store
     * class it expects.
     */
    protected fun backend(): Any = BillingServiceManager::class.java.getDeclaredField("billingService")
        .apply { isAccessible = true }.get(activity.billingService)
    /**
     * Matches Message.send lines with codes 1000, 5000 and 6000, and any GameUnlock line.
     */
    protected fun messages() = engineCalls().filter { Regex("Message.send\\([156]000|GameUnlock").containsMatchIn(it) }
    /**
     * Polls up to 60 seconds for an exact engine line, running each every round; a timeout returns
     * quietly and leaves the failure to the caller's assertions.
     */
    protected fun waitFor(line: String, each: () -> Unit = {}) {
        val end = System.currentTimeMillis() + 60_000
        while (line !in engineCalls() && System.currentTimeMillis() < end) { each(); idle(20); Thread.sleep(20) }
    }
    protected fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    protected fun count() = AppSharedPreferences.getInt("purchase_count", 0)
    protected fun user() = UserDataBuilder().setUserId("u").setMarketplace("US").build()
    /**
     * The receipt id is "r-" plus the sku; a cancelled receipt gets the current time as its cancel
     * date.
     */
    protected fun receipt(sku: String, cancelled: Boolean = false) = ReceiptBuilder().setReceiptId("r-$sku").setSku(sku)
        .setProductType(ProductType.ENTITLED).setPurchaseDate(Date()).setCancelDate(if (cancelled) Date() else null).build()
    protected fun product(sku: String, price: String) = ProductBuilder().setSku(sku).setProductType(ProductType.CONSUMABLE)
        .setTitle(sku).setDescription("d").setPrice(price).setSmallIconUrl("http://127.0.0.1/i.png").build()

    @After
    fun resetStores() {
        IapHelper.resetForTest()
        Checkout.paidForTest = false
        AppSharedPreferences.sharedPreferences.edit().clear().commit()
    }
}
