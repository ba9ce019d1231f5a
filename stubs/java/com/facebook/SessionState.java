// Stand-in for the Facebook SDK's SessionState: the states the app compares against.
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
