// Stand-in for the YooKassa mobile checkout SDK (not served on this machine's registries): see
// Checkout for what it answers here.
package ru.yoomoney.sdk.kassa.payments.checkoutParameters

class TestParameters(val showLogs: Boolean = false)
