/*
 * Declares the billing operations shared by the manager and every store backend: setup, purchase,
 * owned-purchase queries, product details, and acknowledge or consume by token.
 */
package com.quanevo.bfg.placeholder.billing

interface BillingListener {
    fun getName(): String?
    fun getCurrency(): String?
    fun initialize(onDone: () -> Unit)
    fun purchase(sku: String, payload: String)

    fun getPurchases()
    fun requestDetails(ids: Array<String>)
    fun requestDetails(ids: Array<String>, productType: String)
    fun acknowledge(token: String)
    fun consume(token: String)
    fun onMobileIntegrationInitialized()
}
