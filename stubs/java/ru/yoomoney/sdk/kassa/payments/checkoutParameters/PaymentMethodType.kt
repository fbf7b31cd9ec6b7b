// Stand-in for the YooKassa mobile checkout SDK (not served on this machine's registries): see
// Checkout for what it answers here.
package ru.yoomoney.sdk.kassa.payments.checkoutParameters

enum class PaymentMethodType { BANK_CARD }
