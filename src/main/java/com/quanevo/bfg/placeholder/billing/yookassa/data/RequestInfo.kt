/*
 * Builds the JSON body that YooKassaRestApiService.postPayment sends to create a payment.
 */
package com.quanevo.bfg.placeholder.billing.yookassa.data

import org.json.JSONObject

/**
 * The body of a payment creation request: the amount, a description (left out when empty), the
 * payment token from the checkout's tokenization and whether the payment is captured at once.
 */
class RequestInfo(
    val amount: AmountInfo,
    val description: String,
    val paymentToken: String,
    val capture: Boolean
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("amount", amount.toJson())
        // An empty description is left out rather than sent as an empty string.
        if (description.isNotEmpty())
            json.put("description", description)
        json.put("payment_token", paymentToken)
        // capture is written either way, true or false.
        json.put("capture", capture)
        return json
    }
}
