/*
 * Chooses one store backend at construction, then forwards billing calls and lifecycle events to
 * it. Backends report through checkPurchaseCallback, and both of its forms funnel into
 * nativeCheckPurchase. There the unlock product updates GameUnlockState and the preferences, while
 * other items are pushed as message 6000. purchaseInGameStoreItem can send ruble-priced items to a
 * YooKassaBilling instance instead, whose results arrive through onActivityResult. On activity
 * creation the backend is initialized, native code is told, and owned purchases are queried.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.content.Intent

import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.GameUnlockState
import com.quanevo.bfg.placeholder.StorePlatform
import com.quanevo.bfg.placeholder.billing.amazon.BillingAmazon
import com.quanevo.bfg.placeholder.billing.yookassa.YooKassaBilling
import com.quanevo.bfg.placeholder.helpers.ActivityObserver
import com.quanevo.bfg.placeholder.helpers.AppSharedPreferences
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.CallNative
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageProcessor
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava
import com.quanevo.cc5.BuildConfig

import java.util.Locale

import org.json.JSONObject

import ru.yoomoney.sdk.kassa.payments.Checkout

class BillingServiceManager(
    private val activity: Activity,
    private var locale: Locale,
    private val nativeMessageListener: NativeMessageListener,
    private val onPurchaseComplete: (String) -> Unit,
): ActivityObserver, BillingListener, CallJava.BillingServiceListener {
    override var activityObserverPriority = ActivityObserver.Priority.STANDARD
    override fun onAddInObserversList() {}

    /**
     * These are the response codes fed to nativeCheckPurchase, which
     * IAPPurchaseState.FromInAppBillingResponceCodeToAPPurchaseState turns into native states.
     */
    object IInAppBillingResponceCode {
        const val RESULT_DEVELOPER_ERROR = 5
        const val RESULT_OK = 0
        const val RESULT_USER_CANCELED = 1
        const val RESULT_BILLING_UNAVAILABLE = 3
        const val RESULT_ITEM_UNAVAILABLE = 4
        const val RESULT_ERROR = 6
        const val RESULT_ITEM_ALREADY_OWNED = 7
        const val RESULT_ITEM_NOT_OWNED = 8
        const val RESULT_ITEM_RESTORED = 12
    }
    companion object Static {
        fun createBilling(activity: Activity): BillingServiceManager {
            // Uses the first configured locale and NativeMessageProcessor as the listener. The
            // completion callback pushes message 6000 with the success state and the store item
            // id.
            return BillingServiceManager(activity, App.app.resources.configuration.locales[0], NativeMessageProcessor, { storeItemId ->
                NativeMessageProcessor.pushMessage(6000, IAPPurchaseState.E_SUCCESS.toString(), storeItemId)
            })
        }
        const val BILLING_REQUEST_CODE = 1001
    }

    private var billingService: BillingService
    /**
     * Set only when a purchase goes through YooKassa, and each such purchase replaces the previous
     * instance.
     */
    private var billingYooMoney: YooKassaBilling? = null
    /**
     * Read when a YooKassaBilling is created, so it must be set before purchaseInGameStoreItem to
     * take effect.
     */
    var customerId: String? = null
    /**
     * The single-item form reaches the same handler by wrapping the item in a one-element array,
     * or passing null when the item is null.
     */
    private val checkPurchaseCallback = object: CheckPurchaseCallback {
        override fun invoke(requestCode: Int, resultCode: Int, item: String?, signature: String?) {
            nativeCheckPurchase(requestCode, resultCode, item, signature)
        }
        override fun invoke(resultCode: Int, items: Array<out String>?) {
            nativeCheckPurchase(resultCode, items)
        }
    }

    init {
        // The backend is fixed for the life of this object. Unknown platforms get BillingMock, so
        // their purchase calls do nothing.
        billingService = when(StorePlatform.storePlatformType) {
            StorePlatform.StorePlatformType.GALAXY_STORE -> BillingGalaxyStore(activity, checkPurchaseCallback, locale, nativeMessageListener)
            StorePlatform.StorePlatformType.AMAZON_APPSTORE -> BillingAmazon(activity, checkPurchaseCallback, locale, nativeMessageListener)
            StorePlatform.StorePlatformType.GOOGLE_PLAY -> BillingGoogleNew(activity, checkPurchaseCallback, locale, nativeMessageListener)
            else -> BillingMock()
        }
    }

    override fun onActivityCreate() {
        billingService.onActivityCreate()
        // Owned purchases are queried only after the backend signals that initialization is done;
        // Galaxy and Mock signal at once.
        initialize {
            CallNative.Billing.onInitilizationComplete()
            getPurchases()
        }
    }
    override fun onActivityStart() {
        billingService.onActivityStart()
    }
    override fun onActivityResume() {
        billingService.onActivityResume()
    }
    override fun onActivityPause() {
        billingService.onActivityPause()
    }
    override fun onActivityStop() {
        billingService.onActivityStop()
    }
    override fun onActivityDestroy() {
        billingService.onActivityDestroy()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Only request codes 1 and 2 are handled, and only while a YooKassa purchase exists; no
        // result is forwarded to the store backend.
        if((requestCode == 1 || requestCode == 2) && this.billingYooMoney != null) {
            this.billingYooMoney!!.onActivityResult(requestCode, resultCode, data)
        }
    }
    override fun onActivityBackPressed() {
        billingService.onActivityBackPressed()
    }
    override fun onActivityNewIntent(intent: Intent) {
        billingService.onActivityNewIntent(intent)
    }

    /**
     * The manager itself reports no name or currency; only the backends supply them.
     */
    override fun getName() = null
    override fun getCurrency() = null
    override fun initialize(onDone: () -> Unit) {
        billingService.initialize(onDone)
    }
    override fun requestDetails(ids: Array<String>) {
        billingService.requestDetails(ids)
    }
    override fun requestDetails(ids: Array<String>, productType: String) {
        billingService.requestDetails(ids, productType)
    }
    override fun purchase(sku: String, payload: String) {
        billingService.purchase(sku, payload)
    }
    override fun getPurchases() {
        billingService.getPurchases()
    }
    override fun acknowledge(token: String) {
        billingService.acknowledge(token)
    }
    override fun consume(token: String) {
        billingService.consume(token)
    }
    override fun onMobileIntegrationInitialized() {
        billingService.onMobileIntegrationInitialized()
    }

    override fun purchaseInGameStoreItem(srSKU: String, srProductInfoJson: String) {
        // The product info must be a JSON object with the string fields ProductName, ProductDesc,
        // Price and CurrencySymbol. Any parse failure ends the call with no purchase and no
        // message.
        val item = try {
            val itemData = JSONObject(srProductInfoJson)
            StoreItem(
                srSKU,
                itemData.getString("ProductName"),
                itemData.getString("ProductDesc"),
                itemData.getString("Price"),
                itemData.getString("CurrencySymbol")
            )
        }
        catch(e: Exception) {return}
        // Items that are not in rubles go to the store backend, with the raw JSON as the payload.
        if(isNotForYooKassa(item))
            purchase(item.sku, srProductInfoJson)
        else {
            // The currency is forced to "RUB", and the price is stripped of spaces and symbols, so
            // "1 299 ₽" becomes "1299".
            item.currency = "RUB"
            formatPrice(item)
            billingYooMoney = YooKassaBilling(activity, item, customerId)
            // On cancel, the callback gets RESULT_USER_CANCELED with requestCode -1, which maps to
            // E_FAILURE for that sku.
            billingYooMoney!!.purchase(onPurchaseComplete) { checkPurchaseCallback.invoke(-1, IInAppBillingResponceCode.RESULT_USER_CANCELED, item.sku, null) }
        }
    }


    private fun nativeCheckPurchase(resultCode: Int, items: Array<out String>?) {
        // A null list counts as failure and also signals a game-unlock failure, even when the
        // purchase was not the unlock.
        if (items == null) {
            nativeMessageListener.pushMessage(1000,IAPPurchaseState.E_FAILURE.toString(),"")
            CallNative.GameUnlock.onFailure()
            return
        }
        // The unlock product id is the package name plus ".unlock".
        val unlockPurchaseId = App.app.packageName + ".unlock"
        val resultInAPPState = IAPPurchaseState.FromInAppBillingResponceCodeToAPPurchaseState(resultCode)
        var item: String
        for (i in items.indices) {
            if (resultCode == IInAppBillingResponceCode.RESULT_OK) {
                // The counter grows once per item only on RESULT_OK, so a two-item result adds 2,
                // while ITEM_ALREADY_OWNED maps to success but does not count.
                AppSharedPreferences.putInt("purchase_count", AppSharedPreferences.getInt("purchase_count", 0) + 1)
            }
            item = items[i]
            try {
                if (item == unlockPurchaseId) {
                    if (resultInAPPState == IAPPurchaseState.E_FAILURE) {
                        nativeMessageListener.pushMessage(1000,IAPPurchaseState.E_FAILURE.toString(),"")
                        CallNative.GameUnlock.onFailure()
                    }
                    else if (GameUnlockState.unlockState < 2) {
                        GameUnlockState.unlockState = 2
                        NativeMessageProcessor.pushMessage(1000,GameUnlockState.unlockState.toString())
                        NativeMessageProcessor.pushMessage(6000, resultInAPPState.toString(), item)
                        // The new unlock state is stored under the unlock product id as its
                        // preference key.
                        AppSharedPreferences.putInt(unlockPurchaseId, GameUnlockState.unlockState)
                        acknowledge(item)
                    }
                }
                else {
                    // Every other item is pushed with its mapped state, whether success, restored
                    // or failure.
                    nativeMessageListener.pushMessage(6000, resultInAPPState.toString(), item)
                }
            }
            catch (e: Exception) {
                // A failure on one item reports a failure with an empty id, and the loop goes on
                // to the next item.
                e.printStackTrace()
                nativeMessageListener.pushMessage(6000,IAPPurchaseState.E_FAILURE.toString(),"")
                CallNative.PurchaseItemResult.onFailure()
            }
        }
    }


    /**
     * A null item becomes a null list, which takes the failure path.
     */
    fun nativeCheckPurchase(requestCode: Int, resultCode: Int, item: String?, signature: String?) {
        nativeCheckPurchase(resultCode, if(item == null) null else arrayOf(item))
    }

    /**
     * YooKassa is used only when the build flag is on, the platform is Google Play, and
     * CurrencySymbol contains "₽" or "RUB"; "$" keeps the store path.
     */
    private fun isNotForYooKassa(storeItem: StoreItem): Boolean {
        if(!BuildConfig.YOOKASSA_BILLING)
            return true
        if(!StorePlatform.googlePlay)
            return true
        return storeItem.currency.isEmpty() || !(storeItem.currency.contains("₽") || storeItem.currency.contains("RUB"))
    }
    private fun formatPrice(storeItem: StoreItem) {
        // Removes ordinary, no-break (U+00A0) and narrow no-break (U+202F) spaces, along with both
        // ruble markers.
        storeItem.price = storeItem.price.replace(" ", "")
            .replace("\u00A0", "")
            .replace("\u202F", "")
            .replace("RUB", "")
            .replace("₽", "")
    }

    /**
     * Builds a tokenization result from the returned intent and shows a success toast; a null
     * intent shows the error toast.
     */
    private fun showToken(data: Intent?) {
        if(data != null) {
            val result = Checkout.createTokenizationResult(data)
            result.paymentToken
            helperFuncs.staticFields.showQuickToast("Успешно!")
        }
        else showError()
    }
    private fun showError() {
        helperFuncs.staticFields.showQuickToast("Ошибка!")
    }
}
