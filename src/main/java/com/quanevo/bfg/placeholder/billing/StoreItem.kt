package com.quanevo.bfg.placeholder.billing

/**
 * An in-game store item as the engine describes it in startPurchaseItem's JSON
 * (ProductName, ProductDesc, Price, CurrencySymbol). Price and currency may be rewritten before
 * a YooKassa payment.
 */
class StoreItem(
    val sku: String,
    val productName: String,
    val productDescription: String,
    var price: String,
    var currency: String
)
