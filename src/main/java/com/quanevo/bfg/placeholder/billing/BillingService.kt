/*
 * Combines the billing operations with activity lifecycle callbacks for one store backend.
 */
package com.quanevo.bfg.placeholder.billing

import com.quanevo.bfg.placeholder.helpers.ActivityListener

interface BillingService: BillingListener, ActivityListener
