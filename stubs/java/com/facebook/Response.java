// Stand-in for the Facebook SDK's Response: the reply a Request hands to its callback.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject mGraphObject;

	Response(GraphObject graphObject) {
		mGraphObject = graphObject;
	}

	/**
	 * Null for a failed request.
	 */
	public final GraphObject getGraphObject() {
		return mGraphObject;
	}
}
