// Stand-in for the Facebook SDK's request task: with no Graph API behind it, it logs the method,
// the graph path and the message, and answers without an error.
package com.facebook;

import android.os.AsyncTask;
import android.util.Log;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

	private Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		Log.i("FacebookStandIn", request.httpMethod + " " + request.graphPath + ": "
				+ request.parameters.getString("message"));
		return new Response();
	}

	@Override
	protected void onPostExecute(Response response) {
		request.callback.onCompleted(response);
	}
}
