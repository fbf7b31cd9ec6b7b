/*
 * Holds a payment amount and writes it as the amount object of a payment request.
 */
package com.quanevo.bfg.placeholder.billing.yookassa.data

import org.json.JSONObject

/**
 * A payment amount: value as a decimal string (e.g. "149.00") and ISO currency code.
 */
class AmountInfo(val value: String, val currency: String) {
    fun toJson(): JSONObject = JSONObject().put("value", value).put("currency", currency)
}
