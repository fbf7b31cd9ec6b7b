// Stand-in for the YooKassa mobile checkout SDK (not served on this machine's registries): see
// Checkout for what it answers here.
package ru.yoomoney.sdk.kassa.payments.checkoutParameters

import java.math.BigDecimal
import java.util.Currency

class Amount(val value: BigDecimal, val currency: Currency)
