// Stand-in for the Facebook SDK's Graph response: the stand-in never fails.
package com.facebook;

public class Response {

	public FacebookRequestError getError() {
		// Always null here; the SDK returns the request's error when it failed.
		return null;
	}
}
