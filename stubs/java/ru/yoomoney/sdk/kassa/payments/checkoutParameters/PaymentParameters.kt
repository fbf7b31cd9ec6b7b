// Stand-in for the YooKassa mobile checkout SDK (not served on this machine's registries): see
// Checkout for what it answers here.
package ru.yoomoney.sdk.kassa.payments.checkoutParameters

class PaymentParameters(
    val amount: Amount,
    val title: String,
    val subtitle: String,
    val clientApplicationKey: String,
    val shopId: String,
    val savePaymentMethod: SavePaymentMethod,
    val paymentMethodTypes: Set<PaymentMethodType>,
    val gatewayId: String? = null,
    val userPhoneNumber: String? = null,
    val customerId: String? = null
)
