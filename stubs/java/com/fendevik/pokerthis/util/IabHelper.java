// Stand-in for the in-app billing helper IabHelper: answers unpaid (no purchases, every purchase and consume fails).
package com.fendevik.pokerthis.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	static final int RESULT_OK = 0;
	static final int RESULT_ERROR = 6;
	private static final String UNPAID = "Billing is unavailable: nothing can be bought or consumed.";

	// Every listener is called on the main thread, after the call that asked for it returns.
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public IabHelper(Context ctx) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Drops the answers not yet delivered.
	 */
	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * No purchase activity is ever started, so no result is ours.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * The inventory holds no purchases and no SKU details.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), new Inventory());
			}
		});
	}

	/**
	 * Ends unpaid: a failure result and no purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(RESULT_ERROR, UNPAID), null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(RESULT_ERROR, UNPAID));
			}
		});
	}

	/**
	 * One failure result for each purchase, in the same order.
	 */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final List<IabResult> results = new ArrayList<IabResult>(purchases.size());
		for (int i = 0; i < purchases.size(); i++) {
			results.add(new IabResult(RESULT_ERROR, UNPAID));
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}
}
