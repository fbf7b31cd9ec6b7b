/*
 * Provides a no-op BillingService for platforms with no known store. Every call returns at once
 * and sends nothing to native code, so purchases silently do nothing.
 */
package com.quanevo.bfg.placeholder.billing

import android.content.Intent

class BillingMock: BillingService {
    /**
     * The name is an empty string, unlike the real backends.
     */
    override fun getName() = ""
    override fun getCurrency() = ""
    /**
     * onDone still runs, so the manager's post-initialization steps (the native notice and the
     * purchase query) continue under the mock.
     */
    override fun initialize(onDone: () -> Unit) {
        onDone()
    }
    override fun purchase(sku: String, payload: String) {}
    override fun getPurchases() {}
    override fun requestDetails(ids: Array<String>) {}
    override fun requestDetails(ids: Array<String>, productType: String) {}
    override fun acknowledge(token: String) {}
    override fun consume(token: String) {}
    override fun onActivityCreate() {}
    override fun onActivityStart() {}
    override fun onActivityResume() {}
    override fun onActivityPause() {}
    override fun onActivityStop() {}
    override fun onActivityDestroy() {}
    override fun onActivityNewIntent(intent: Intent) {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {}
    override fun onActivityBackPressed() {}
    override fun onMobileIntegrationInitialized() {}
}
