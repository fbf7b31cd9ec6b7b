/*
 * Runs a card payment through the YooKassa checkout SDK and a REST service: purchase opens the
 * tokenization screen, the host forwards results to onActivityResult, the token is posted as a
 * payment, an optional 3-D Secure screen follows, and the payment status is queried until it
 * settles. The two listeners set by purchase are shared by every later step. Every failure, cancel
 * or unknown status ends in the cancel listener, and only a succeeded status reaches the success
 * listener with the item's sku.
 */
package com.quanevo.bfg.placeholder.billing.yookassa

import android.app.Activity
import android.content.Intent

import androidx.core.app.ActivityCompat

import com.quanevo.bfg.placeholder.billing.StoreItem
import com.quanevo.bfg.placeholder.billing.yookassa.data.AmountInfo
import com.quanevo.bfg.placeholder.billing.yookassa.data.RequestInfo
import com.quanevo.bfg.placeholder.helpers.helperFuncs

import java.math.BigDecimal
import java.util.Currency

import ru.yoomoney.sdk.kassa.payments.Checkout
import ru.yoomoney.sdk.kassa.payments.TokenizationResult
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.Amount
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.SavePaymentMethod
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.TestParameters

class YooKassaBilling(
    private val activity: Activity,
    private val storeItem: StoreItem,
    private var customerId: String?
) {
    /**
     * Request codes that tie each launched SDK screen to its branch in onActivityResult; they must
     * not clash with other request codes used by the host activity.
     */
    companion object {
        const val REQUEST_CODE_TOKENIZE = 1
        const val REQUEST_CODE_CONFIRM = 2
    }

    private val paymentMethodTypes: Set<PaymentMethodType> =
        setOf(PaymentMethodType.BANK_CARD)

    /**
     * Set by each purchase call, replacing those of an earlier call, and read by every callback in
     * the flow.
     */
    private var onSuccessListener: ((placement: String) -> Unit)? = null
    private var onCancelListener: (() -> Unit)? = null
    /**
     * Payment id kept while the confirmation screen is open, used when its result carries no
     * payment_id extra.
     */
    private var confirmingPaymentId: String? = null

    /**
     * The host must pass its activity results to onActivityResult, or neither listener ever fires.
     */
    fun purchase(
        onSuccessListener: ((placement: String) -> Unit)?,
        onCancelListener: (() -> Unit)? = null
    ) {
        this.onSuccessListener = onSuccessListener
        this.onCancelListener = onCancelListener

        helperFuncs.staticFields.getApplicationName(activity)
        // A price of 199 with currency RUB becomes an amount of 199.0 rubles; Currency.getInstance
        // throws IllegalArgumentException for a code that is not an ISO 4217 currency.
        val amount = Amount(BigDecimal.valueOf(storeItem.price.toDouble()), Currency.getInstance(storeItem.currency))
        val paymentParameters = PaymentParameters(
            amount = amount,
            title = storeItem.productName,
            subtitle = storeItem.productDescription,
            clientApplicationKey = "YOUR_CLIENT_APPLICATION_KEY",
            shopId = "YOUR_SHOP_ID",
            savePaymentMethod = SavePaymentMethod.OFF,
            paymentMethodTypes = paymentMethodTypes,
            gatewayId = Constants.GATEWAY_ID,
            userPhoneNumber = "+79991234567",
            customerId = customerId
        )

        val testParameters = TestParameters(
            showLogs = true
        )
        val intent = Checkout.createTokenizeIntent(activity,
            paymentParameters, testParameters
        )
        // The result comes back to the host activity under REQUEST_CODE_TOKENIZE.
        ActivityCompat.startActivityForResult(activity, intent, REQUEST_CODE_TOKENIZE, null)
    }

    /**
     * Routes by request code and then by result: RESULT_OK continues the flow and any other result
     * code ends in the cancel listener. Unknown request codes are ignored, so every result can be
     * forwarded here.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_TOKENIZE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> onTokenizeSuccess(data)
                    else -> onTokenizeCancel(data)
                }
            }
            REQUEST_CODE_CONFIRM -> {
                when (resultCode) {
                    Activity.RESULT_OK -> on3DSecureSuccess(data)
                    else -> on3DSecureCancel(data)
                }
            }
        }
    }

    private fun onTokenizeSuccess(data: Intent?) {
        // An OK result without data counts as a cancel, since there is no token to post.
        when {
            data != null -> {
                val tokenizationResult = Checkout.createTokenizationResult(data)
                postPayment(tokenizationResult)
            }
            else -> {
                onCancelListener?.invoke()
            }
        }
    }

    private fun onTokenizeCancel(data: Intent?) {
        onCancelListener?.invoke()
    }

    /**
     * Posts the token with the item's price, and a null response from the service counts as a
     * cancel.
     */
    private fun postPayment(tokenizationResult: TokenizationResult) {
        val amount = AmountInfo(storeItem.price, storeItem.currency)
        val requestInfo = RequestInfo(amount, "", paymentToken = tokenizationResult.paymentToken, capture = true)
        val apiService = YooKassaRestApiService()
        apiService.postPayment(requestInfo) { payment ->
            when {
                payment != null -> {
                    onPostPaymentSuccess(payment)
                }
                else -> {
                    onPostPaymentCancel()
                }
            }
        }
    }

    /**
     * Only bank card payments go on. With a confirmation URL the user is sent to 3-D Secure;
     * without one the status is queried at once. Any other method type, or a missing
     * payment_method, cancels.
     */
    private fun onPostPaymentSuccess(paymentResponse: PaymentInfo) {
        val paymentId = paymentResponse.id
        paymentResponse.payment_method?.let { paymentMethod ->
            when (paymentMethod.type) {
                "bank_card" -> {
                    val confirmation_url = paymentResponse.confirmation?.confirmation_url
                    if (confirmation_url != null) start3DSecure(confirmation_url, paymentId)
                    else getPaymentStatus(paymentId)
                }
                else -> {
                    onPostPaymentCancel()
                }
            }
        } ?: onPostPaymentCancel()
    }

    private fun onPostPaymentCancel() {
        onCancelListener?.invoke()
    }

    /**
     * The id is kept both as an extra and in confirmingPaymentId, so on3DSecureSuccess can find it
     * either way.
     */
    fun start3DSecure(url: String, payment_id: String) {
        val intent = Checkout.createConfirmationIntent(activity, url, PaymentMethodType.BANK_CARD)
        intent.putExtra("payment_id", payment_id)
        confirmingPaymentId = payment_id
        ActivityCompat.startActivityForResult(activity, intent, REQUEST_CODE_CONFIRM, null)
    }

    private fun on3DSecureSuccess(data: Intent?) {
        val paymentId = data?.getStringExtra("payment_id") ?: confirmingPaymentId
        when {
            paymentId != null -> {
                getPaymentStatus(paymentId)
            }
            else -> {
                onCancelListener?.invoke()
            }
        }
    }

    private fun on3DSecureCancel(data: Intent?) {
        onCancelListener?.invoke()
    }

    /**
     * Each call builds a new service instance, and a null response counts as a cancel.
     */
    private fun getPaymentStatus(paymentId: String) {
        val apiService = YooKassaRestApiService()
        apiService.getPaymentStatus(paymentId) { payment ->
            when {
                payment != null -> {
                    onGetPaymentStatusSuccess(payment)
                }
                else -> {
                    onGetPaymentStatusCancel()
                }
            }
        }
    }

    /**
     * pending and waiting_for_capture query again straight away, so polling repeats until
     * succeeded, another status or a failed request. Only succeeded calls the success listener,
     * passing the item's sku as the placement.
     */
    private fun onGetPaymentStatusSuccess(paymentResponse: PaymentInfo) {
        val paymentId = paymentResponse.id
        when (paymentResponse.status) {
            "pending" -> { getPaymentStatus(paymentId) }
            "waiting_for_capture" -> { getPaymentStatus(paymentId) }
            "succeeded" -> { onSuccessListener?.invoke(storeItem.sku) }
            "canceled" -> onCancelListener?.invoke()
            else -> onCancelListener?.invoke()
        }
    }

    private fun onGetPaymentStatusCancel() {
        onCancelListener?.invoke()
    }
}
