/*
 * AsyncTask that runs doGet on a background thread for the first URL passed to execute, building
 * the request from that URL; extra URLs are ignored and both UI-thread hooks are empty.
 */
package cn.jiguang.net;

import android.content.Context;
import android.os.AsyncTask;

final class UrlRequestTask extends AsyncTask<String,Integer,HttpResponse> {
	private Callback callback;
	private Context context;

	/**
	 * Takes the callback before the context, the reverse of RequestTask's constructor.
	 */
	public UrlRequestTask(Callback callback, Context context){
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected final HttpResponse doInBackground(String... urls) {
		if(null != urls && urls.length != 0){
			HttpResponse response = HttpUtils.doGet(context, urls[0]);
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
