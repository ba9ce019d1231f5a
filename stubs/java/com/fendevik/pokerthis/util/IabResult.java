// Stand-in for the in-app billing helper's IabResult: the outcome of a billing call.
package com.fendevik.pokerthis.util;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isFailure() {
		return mResponse != IabHelper.RESULT_OK;
	}

	public String getMessage() {
		return mMessage;
	}
}
