// Stand-in for the Facebook SDK's FacebookException: the error type a WebDialog completes with.
package com.facebook;

public class FacebookException extends RuntimeException {
}
