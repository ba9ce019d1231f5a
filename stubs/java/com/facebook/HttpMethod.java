// Stand-in for the Facebook SDK's HttpMethod: the type of Request's method argument (null means GET).
package com.facebook;

public enum HttpMethod {
	GET
}
