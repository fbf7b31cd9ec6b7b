// Stand-in for the YooKassa mobile checkout SDK (not served on this machine's registries): its
// tokenize and 3-D Secure confirmation screens are CheckoutStandInActivity, which answers
// "cancelled" unless a test sets Checkout.paidForTest; then tokenizing gives a locally made payment
// token and confirmation succeeds. No YooKassa server is contacted.
package ru.yoomoney.sdk.kassa.payments

import android.content.Context
import android.content.Intent

import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.TestParameters

object Checkout {
    internal const val EXTRA_MODE = "ru.yoomoney.sdk.kassa.payments.MODE"
    internal const val MODE_TOKENIZE = "tokenize"
    internal const val MODE_CONFIRM = "confirm"
    internal const val EXTRA_PAYMENT_TOKEN = "ru.yoomoney.sdk.kassa.payments.PAYMENT_TOKEN"
    internal const val EXTRA_PAYMENT_METHOD_TYPE = "ru.yoomoney.sdk.kassa.payments.PAYMENT_METHOD_TYPE"

    /** Test hook: the checkout screens answer paid (true) or cancelled (false). */
    @JvmStatic
    var paidForTest = false

    /**
     * Uses only the first payment method type and ignores the rest, unlike YooKassa's SDK, which
     * builds its screen from all of it.
     */
    @JvmStatic
    fun createTokenizeIntent(context: Context, paymentParameters: PaymentParameters, testParameters: TestParameters = TestParameters()): Intent =
        Intent(context, CheckoutStandInActivity::class.java)
            .putExtra(EXTRA_MODE, MODE_TOKENIZE)
            .putExtra(EXTRA_PAYMENT_METHOD_TYPE, paymentParameters.paymentMethodTypes.first().name)

    @JvmStatic
    fun createTokenizationResult(data: Intent): TokenizationResult =
        TokenizationResult(
            data.getStringExtra(EXTRA_PAYMENT_TOKEN) ?: throw IllegalArgumentException("no tokenization result in the intent"),
            PaymentMethodType.valueOf(data.getStringExtra(EXTRA_PAYMENT_METHOD_TYPE) ?: PaymentMethodType.BANK_CARD.name)
        )

    /**
     * The confirmationUrl is ignored here, while YooKassa's SDK opens that 3-D Secure page.
     */
    @JvmStatic
    fun createConfirmationIntent(context: Context, confirmationUrl: String, paymentMethodType: PaymentMethodType): Intent =
        Intent(context, CheckoutStandInActivity::class.java)
            .putExtra(EXTRA_MODE, MODE_CONFIRM)
            .putExtra(EXTRA_PAYMENT_METHOD_TYPE, paymentMethodType.name)
}
