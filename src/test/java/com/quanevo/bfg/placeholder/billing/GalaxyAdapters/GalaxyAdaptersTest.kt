/*
 * Drives the Samsung in-app purchase adapters against the test IapHelper and checks the entries
 * they add to the shared recorder. PaymentAdapter handles four payments that differ in paid and
 * consumable flags. OwnedListAdapter then queries the owned list twice and receives a consume
 * result. The expected list shows which items are reported, in what order and how often.
 */
package com.quanevo.bfg.placeholder.billing.GalaxyAdapters

import com.quanevo.bfg.placeholder.billing.BillingHost
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class GalaxyAdaptersTest : BillingHost() {
    @Test
    fun consumablesAreReportedOnlyOnceTheirConsumeSucceeds() {
        val helper = IapHelper.getInstance(RuntimeEnvironment.getApplication())
        val payment = PaymentAdapter(helper, recorder)
        // Each triple holds the item id, the paid flag and the consumable flag. n1 is bought
        // twice, so the expected list shows how a repeat purchase of the same item is reported.
        for ((item, paid, consumable) in listOf(Triple("c1", true, true), Triple("n1", true, false), Triple("n1", true, false), Triple("x", false, false))) {
            IapHelper.setPaidForTest(paid, consumable)
            payment.setCurrentPurchase(item)
            helper.startPayment(item, null, payment)
            idle()
        }
        IapHelper.setPaidForTest(true, true)
        // c2 is paid through a listener that does nothing, so only the owned-list query can report
        // it.
        helper.startPayment("c2", null) { _, _ -> }
        val owned = OwnedListAdapter(helper, recorder)
        helper.getOwnedList("all", owned)
        helper.getOwnedList("all", owned)
        idle()
        // This consume result names an id that no purchase used, and the expected list gains no
        // entry for it.
        owned.onConsumePurchasedItems(ErrorVo(0, ""), arrayListOf(ConsumeVo("unknown", 0)))
        assertEquals(listOf("0 c1 null", "0 n1 ", "7 n1 null", "6 x null", "7 n1 null", "7 n1 null", "12 c2 null"), got)
    }
}
