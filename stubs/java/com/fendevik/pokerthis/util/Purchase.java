// Stand-in for the in-app billing helper's Purchase: an order, its signature and its state.
package com.fendevik.pokerthis.util;

public class Purchase {
	private final String mSku;
	private final int mPurchaseState;
	private final String mOriginalJson;
	private final String mSignature;

	Purchase(String sku, int purchaseState, String originalJson, String signature) {
		mSku = sku;
		mPurchaseState = purchaseState;
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	/**
	 * 0 purchased, 1 canceled, 2 refunded.
	 */
	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getSignature() {
		return mSignature;
	}

	/**
	 * The order's JSON, as the store signed it; the shop sends this to the backend.
	 */
	@Override
	public String toString() {
		return mOriginalJson;
	}
}
