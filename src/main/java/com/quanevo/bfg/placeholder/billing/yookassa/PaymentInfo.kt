/*
 * Turns a YooKassa payment JSON answer into a PaymentInfo holding only the id, status, method type
 * and confirmation URL.
 */
package com.quanevo.bfg.placeholder.billing.yookassa

import org.json.JSONObject

/**
 * A payment as the YooKassa API returns it (the fields this app reads).
 */
class PaymentInfo(
    val id: String,
    val status: String,
    val payment_method: PaymentMethod?,
    val confirmation: Confirmation?
) {
    class PaymentMethod(val type: String)
    class Confirmation(val confirmation_url: String?)

    companion object {
        /**
         * getString throws when id or status is missing; YooKassaRestApiService catches that and
         * reports a null payment.
         */
        fun fromJson(json: JSONObject): PaymentInfo {
            val paymentMethod = json.optJSONObject("payment_method")
            val confirmation = json.optJSONObject("confirmation")
            // Without confirmation_url the Confirmation still exists, with a null URL.
            return PaymentInfo(
                json.getString("id"),
                json.getString("status"),
                paymentMethod?.let { PaymentMethod(it.getString("type")) },
                confirmation?.let { Confirmation(if (it.has("confirmation_url")) it.getString("confirmation_url") else null) }
            )
        }
    }
}
