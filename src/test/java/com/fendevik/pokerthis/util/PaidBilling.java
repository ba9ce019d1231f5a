package com.fendevik.pokerthis.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test only: the billing stand-in set to paid. The store knows every product asked for, at a
 * price, and a purchase flow ends with the order bought.
 */
@Implements(IabHelper.class)
public class PaidBilling
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Implementation
    protected void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final IabHelper.QueryInventoryFinishedListener listener)
    {
        final Inventory inventory = new Inventory();
        for(String sku : moreSkus)
        {
            inventory.mSkuMap.put(sku, new SkuDetails(sku, sku, "$0.99"));
        }
        mHandler.post(() -> listener.onQueryInventoryFinished(new IabResult(IabHelper.RESULT_OK, "Inventory refresh successful."), inventory));
    }

    @Implementation
    protected void launchPurchaseFlow(Activity act, String sku, int requestCode, final IabHelper.OnIabPurchaseFinishedListener listener)
    {
        final Purchase purchase = new Purchase(sku, 0, "{\"productId\":\"" + sku + "\",\"purchaseState\":0}", "signature");
        mHandler.post(() -> listener.onIabPurchaseFinished(new IabResult(IabHelper.RESULT_OK, "Success"), purchase));
    }
}
