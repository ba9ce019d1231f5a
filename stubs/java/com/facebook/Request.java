// Stand-in for the Facebook SDK's Request: "me/friends" answers with a few friends held here.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	// The signed-in user's friends: some have the app installed, some do not.
	private static final String FRIENDS_JSON = "{\"data\":["
			+ "{\"id\":\"100001\",\"name\":\"Alice Archer\",\"installed\":true},"
			+ "{\"id\":\"100002\",\"name\":\"ben Baker\",\"installed\":true},"
			+ "{\"id\":\"100003\",\"name\":\"Carla Cruz\",\"installed\":true},"
			+ "{\"id\":\"100004\",\"name\":\"Dan Dyer\",\"installed\":false},"
			+ "{\"id\":\"100005\",\"name\":\"Eve Ellis\",\"installed\":false},"
			+ "{\"id\":\"100006\",\"name\":\"Finn Ford\",\"installed\":false}"
			+ "]}";

	private final String mGraphPath;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mGraphPath = graphPath;
		mCallback = callback;
	}

	/**
	 * Answers on the main thread. A path other than "me/friends" gets a reply without a graph
	 * object, as a failed request does.
	 */
	public final void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphObject graphObject = null;
				if ("me/friends".equals(mGraphPath)) {
					final JSONObject inner;
					try {
						inner = new JSONObject(FRIENDS_JSON);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					graphObject = new GraphObject() {
						@Override
						public JSONObject getInnerJSONObject() {
							return inner;
						}
					};
				}
				mCallback.onCompleted(new Response(graphObject));
			}
		});
	}
}
