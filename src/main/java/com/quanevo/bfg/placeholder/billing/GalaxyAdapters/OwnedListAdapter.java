/*
 * Processes the owned-products reply from IapHelper. Each non-consumable item is reported to the
 * callback at once with result 7. Each consumable whose purchase ID is not yet tracked is recorded
 * in m_ConsumeItemMap and joined into one comma-separated string, which is sent to
 * consumePurchasedItems with this object as the listener. When the consume reply arrives, each
 * successful purchase ID is mapped back to its item ID, reported with result 12, and removed from
 * the map. The map links the two callbacks: it must be filled before the reply comes, and an entry
 * whose consume failed stays in it.
 */
package com.quanevo.bfg.placeholder.billing.GalaxyAdapters;

import android.util.Log;

import com.quanevo.bfg.placeholder.billing.CheckPurchaseCallback;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OwnedListAdapter implements OnGetOwnedListListener, OnConsumePurchasedItemsListener
{
	private final String TAG = "OwnedListAdapter";
	private final IapHelper m_IapHelper;
	/**
	 * Maps purchase ID to item ID for consumes sent from this instance. A key that is still
	 * present stops the same purchase from being sent to consume again on a later owned-list
	 * reply.
	 */
	private final Map<String, String> m_ConsumeItemMap = new HashMap<>();
	public static final int CONSUME_STATUS_SUCCESS = 0;
    private CheckPurchaseCallback checkPurchaseCallback;
	
	public OwnedListAdapter(IapHelper iapHelper, CheckPurchaseCallback checkPurchaseCallback)
	{
		m_IapHelper = iapHelper;
		this.checkPurchaseCallback = checkPurchaseCallback;
	}

	@Override
	public void onGetOwnedProducts(ErrorVo mErrorVo, ArrayList<OwnedProductVo> ownedItemList)
	{
		// A null error object or a null list ends the call without any callback, so the caller
		// hears nothing in those cases.
		if (null == mErrorVo)
		{
			Log.d(TAG, " request result is null");
			return;
		}
		
		if (ownedItemList == null)
		{
			Log.d(TAG, " list of owned product is null");
			return;
		}

		// A nonzero error code is only logged; no item is reported to the callback.
		if (mErrorVo.getErrorCode() != IapHelper.IAP_ERROR_NONE)
		{
			Log.e(TAG, "onGetOwnedProducts ErrorCode [" + mErrorVo.getErrorCode() + "]");

			if (mErrorVo.getErrorString() != null)
			{
				Log.e(TAG, "onGetOwnedProducts ErrorString[" + mErrorVo.getErrorString() + "]");
			}
		}
		else
		{
			// Stays null until the first new consumable, so null afterwards means no consume
			// request is needed. For example, new purchase IDs "a" and "b" give "a,b".
			String consumeItemList = null;
			for (int i = 0; i < ownedItemList.size(); i++)
			{
				OwnedProductVo mOwnedProductVo = ownedItemList.get(i);
				if (mOwnedProductVo.getIsConsumable())
				{
					if (m_ConsumeItemMap.get(mOwnedProductVo.getPurchaseId()) == null)
					{
						m_ConsumeItemMap.put(mOwnedProductVo.getPurchaseId(), mOwnedProductVo.getItemId());

						if (consumeItemList == null)
						{
							consumeItemList = mOwnedProductVo.getPurchaseId();
						}
						else
						{
							consumeItemList += "," + mOwnedProductVo.getPurchaseId();
						}
					}

					Log.d(TAG,mOwnedProductVo.getItemId() + ":consumable product");
				}
				else
				{
                    // Non-consumables skip the consume step and are reported right away with
                    // result 7, their item ID and a null string, passing -1 as the first argument.
                    checkPurchaseCallback.invoke(-1, 7, mOwnedProductVo.getItemId(), null);
				}
			}

			if (consumeItemList != null)
			{
				// One request covers every collected purchase ID, and its reply arrives in
				// onConsumePurchasedItems below.
				m_IapHelper.consumePurchasedItems(consumeItemList, this);
			}
		}
	}

	@Override
    public void onConsumePurchasedItems(ErrorVo mErrorVo, ArrayList<ConsumeVo> consumeList)
    {
        if(null == mErrorVo)
        {
            Log.d(TAG," consume request result is null");
            return;
        }

        if(consumeList == null)
        {
            Log.d(TAG, " consume list of owned product is null");
            return;
        }

        String ex = "";
        // A nonzero overall error code is only logged here, and the loop still checks each
        // ConsumeVo status.
        if(mErrorVo.getErrorCode() != OwnedListAdapter.CONSUME_STATUS_SUCCESS)
        {
            ex = "onConsumePurchasedItems > ErrorCode [" + mErrorVo.getErrorCode() +  "]";
            Log.e(TAG,ex);
            if(mErrorVo.getErrorString() != null)
            {
                ex = "onConsumePurchasedItems > ErrorString[" + mErrorVo.getErrorString() + "]";
                Log.e(TAG,ex);
            }
        }
        for(ConsumeVo consumeVo : consumeList)
        {
            if(consumeVo.getStatusCode() == OwnedListAdapter.CONSUME_STATUS_SUCCESS)
            {
                // A purchase ID missing from the map is skipped, so each recorded purchase is
                // reported with result 12 at most once and is then removed.
                String itemId = m_ConsumeItemMap.get(consumeVo.getPurchaseId());
                if (itemId == null)
                    continue;
                checkPurchaseCallback.invoke(-1, 12, itemId, null);
                m_ConsumeItemMap.remove(consumeVo.getPurchaseId());
            }
            else
            {
                // A failed status leaves the map entry in place, so the owned-list handler will
                // not request this purchase again.
                ex = "onConsumePurchasedItems: statuscode " + consumeVo.getStatusCode();
                Log.e(TAG,ex);
            }
        }
    }
}
