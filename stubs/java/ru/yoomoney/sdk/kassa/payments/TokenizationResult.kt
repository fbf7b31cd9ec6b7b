// Stand-in for the YooKassa mobile checkout SDK (not served on this machine's registries): see
// Checkout for what it answers here.
package ru.yoomoney.sdk.kassa.payments

import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType

class TokenizationResult(val paymentToken: String, val paymentMethodType: PaymentMethodType)
