// Stand-in for the Facebook SDK's Graph request: it holds what RequestAsyncTask sends.
package com.facebook;

import android.os.Bundle;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	String graphPath;
	Bundle parameters;
	HttpMethod httpMethod;
	Callback callback;

	/**
	 * The session is ignored here, while the SDK takes the access token from it.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}
}
