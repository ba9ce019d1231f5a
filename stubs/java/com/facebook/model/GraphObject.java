// Stand-in for the Facebook SDK's GraphObject: a Graph reply read through its JSON.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
