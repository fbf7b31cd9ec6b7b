/*
 * Handles the reply to a single purchase. onPayment reports failures for the item last passed to
 * setCurrentPurchase, so that setter has to be called before the payment reply arrives; otherwise
 * the item ID is null. A successful non-consumable is reported at once with result 0 and its UDP
 * signature. A successful consumable is sent to consumePurchasedItems with this object as the
 * listener, and its item ID is held in m_ConsumedItem until the consume reply. That reply reports
 * the item with result 0 for each successful status and then clears the field.
 */
package com.quanevo.bfg.placeholder.billing.GalaxyAdapters;

import android.util.Log;

import com.quanevo.bfg.placeholder.billing.CheckPurchaseCallback;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;

public class PaymentAdapter implements OnPaymentListener, OnConsumePurchasedItemsListener
{
    private final String TAG = "Galaxy PaymentAdapter";
	private final IapHelper m_IapHelper;
    private CheckPurchaseCallback checkPurchaseCallback;
	/**
	 * Holds the consumable's item ID between the consume request and its reply. A second
	 * consumable payment before that reply would replace it.
	 */
	private String m_ConsumedItem = "";
	public static final int CONSUME_STATUS_SUCCESS = 0;
	private String m_CurrentItem;

	public PaymentAdapter(IapHelper iapHelper, CheckPurchaseCallback callback)
	{
		m_IapHelper = iapHelper;
        checkPurchaseCallback = callback;
	}

	@Override
	public void onPayment(ErrorVo mErrorVo, PurchaseVo mPaymentVo)
	{
        if (mErrorVo == null) {
            Log.d(TAG, " request result is null");
            return;
        }

		// Error -1003 is reported with result 7 for the item given to setCurrentPurchase; every
		// other error is reported with result 6 for that item.
		if (mErrorVo.getErrorCode() == -1003)
		{
			checkPurchaseCallback.invoke(-1, 7, m_CurrentItem, null);
			return;
		}

		if (mErrorVo.getErrorCode() != IapHelper.IAP_ERROR_NONE)
		{
			Log.d(TAG, "onPayment > ErrorCode [" + mErrorVo.getErrorCode() + "]");

			if (mErrorVo.getErrorString() != null)
			{
				Log.d(TAG, "onPayment > ErrorString[" + mErrorVo.getErrorString() + "]");
			}
			checkPurchaseCallback.invoke(-1, 6, m_CurrentItem, null);
		}
		else
		{
			// mPaymentVo is read only on this success path, after the error code has been checked.
			if (mPaymentVo.getIsConsumable())
			{
				m_ConsumedItem = mPaymentVo.getItemId();
				m_IapHelper.consumePurchasedItems(mPaymentVo.getPurchaseId(),this);
			}
			else
			{
				checkPurchaseCallback.invoke(-1, 0, mPaymentVo.getItemId(), mPaymentVo.getUdpSignature());
			}
		}
	}

	@Override
    public void onConsumePurchasedItems(ErrorVo mErrorVo, ArrayList<ConsumeVo> consumeList)
    {
		if(mErrorVo == null)
		{
			Log.d(TAG," request result is null");
			return;
		}

		if(consumeList == null)
		{
			Log.d(TAG, " list of consumed items is null");
			return;
		}

		if(mErrorVo.getErrorCode() != IapHelper.IAP_ERROR_NONE)
		{
			Log.e(TAG,"onConsumePurchasedItems > ErrorCode [" + mErrorVo.getErrorCode() + "]");
			if(mErrorVo.getErrorString() != null)
			{
				Log.e(TAG,"onConsumePurchasedItems > ErrorString[" + mErrorVo.getErrorString() + "]");
			}

			// On a consume error nothing is reported to the callback; the pending item is simply
			// forgotten.
			m_ConsumedItem = "";
		}
		else
		{
			for (ConsumeVo consumeVo : consumeList)
			{
				if (consumeVo.getStatusCode() == CONSUME_STATUS_SUCCESS)
				{
					// Reported once per successful ConsumeVo, with a null string in place of the
					// signature used for non-consumables.
					checkPurchaseCallback.invoke(-1, 0, m_ConsumedItem, null);
				}
				else
				{
					Log.e(TAG,"onConsumePurchasedItems: statuscode " + consumeVo.getStatusCode());
				}
			}

			m_ConsumedItem = "";
		}
    }

	public void setCurrentPurchase(String srItemId) {
		this.m_CurrentItem = srItemId;
	}
}
