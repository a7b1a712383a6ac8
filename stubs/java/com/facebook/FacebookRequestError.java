// Stand-in for the Facebook SDK's request error; the stand-in's responses carry none.
package com.facebook;

public class FacebookRequestError {

	private String errorMessage;

	/**
	 * The message is never set here, so this gives null, unlike the SDK, where it carries the
	 * server's error message.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
