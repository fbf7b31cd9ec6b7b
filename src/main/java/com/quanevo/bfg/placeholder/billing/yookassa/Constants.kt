/*
 * Holds the YooKassa gateway setting, read once from a system property when Constants is first
 * used.
 */
package com.quanevo.bfg.placeholder.billing.yookassa

object Constants {
    /**
     * The shop's YooKassa gateway, from the system property "yookassa.gatewayId"; null (the
     * shop's default gateway) when it is not set.
     */
    val GATEWAY_ID: String? = System.getProperty("yookassa.gatewayId")
}
