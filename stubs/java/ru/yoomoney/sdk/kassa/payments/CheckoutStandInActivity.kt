// Stand-in for the YooKassa mobile checkout SDK (not served on this machine's registries): see
// Checkout for what it answers here.
package ru.yoomoney.sdk.kassa.payments

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import java.util.UUID

/**
 * The checkout screen: answers at once. Cancelled: RESULT_CANCELED. Paid: tokenizing returns
 * RESULT_OK with a new payment token, confirmation returns RESULT_OK with the caller's extras
 * (e.g. its payment_id). The answer always carries an Intent.
 */
class CheckoutStandInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val answer = Intent()
        if (!Checkout.paidForTest)
            setResult(RESULT_CANCELED, answer)
        else if (intent.getStringExtra(Checkout.EXTRA_MODE) == Checkout.MODE_TOKENIZE) {
            answer.putExtra(Checkout.EXTRA_PAYMENT_TOKEN, "standin-" + UUID.randomUUID())
            answer.putExtra(Checkout.EXTRA_PAYMENT_METHOD_TYPE, intent.getStringExtra(Checkout.EXTRA_PAYMENT_METHOD_TYPE))
            setResult(RESULT_OK, answer)
        }
        else {
            answer.putExtras(intent)
            setResult(RESULT_OK, answer)
        }
        finish()
    }
}
