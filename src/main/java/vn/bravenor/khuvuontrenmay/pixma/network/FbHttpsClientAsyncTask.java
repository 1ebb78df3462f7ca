/*
 * Runs one FbHttpsClient request in doInBackground, then marks the client finished in
 * onPostExecute, which Android calls on the main thread once the background work returns.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

import android.os.AsyncTask;

class FbHttpsClientAsyncTask extends AsyncTask<Void, Void, Void>
{
	private FbHttpsClient _client;
	private String _url;
	
	public FbHttpsClientAsyncTask(FbHttpsClient client, String url)
	{
		_client = client;
		_url = url;
	}
	
	protected Void doInBackground(Void... params)
	{
		_client.SendRequestInAsyncTask(_url);
		return null;
	}
	
	protected void onPostExecute(Void params)
	{
		_client.OnFinished();
	}
}
