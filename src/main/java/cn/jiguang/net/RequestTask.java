/*
 * AsyncTask that runs one blocking doGet on a background thread for the first HttpRequest passed
 * to execute, ignoring any others; both UI-thread hooks are empty.
 */
package cn.jiguang.net;

import android.content.Context;
import android.os.AsyncTask;

final class RequestTask extends AsyncTask<HttpRequest,Integer,HttpResponse> {
	private Callback callback;
	private Context context;
	
	public RequestTask(Context context, Callback callback){
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	protected final HttpResponse doInBackground(HttpRequest... requests) {
		if(null != requests && requests.length != 0){
			HttpResponse response = HttpUtils.doGet(context, requests[0]);
			return response;
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(HttpResponse httpResponse) {
	}
	
	@Override
	protected final void onPreExecute() {}
}
