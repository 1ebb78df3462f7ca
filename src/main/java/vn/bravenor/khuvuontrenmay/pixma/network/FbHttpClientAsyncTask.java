/*
 * A thread that runs one FbHttpClient request off the caller's thread; the client itself sets its
 * finish flag when the request ends.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

class FbHttpClientAsyncTask extends Thread
{
	private FbHttpClient _client;
	private String _url;
	
	public FbHttpClientAsyncTask(FbHttpClient client, String url)
	{
		_client = client;
		_url = url;
	}
	
	public void run()
	{
		_client.SendRequestInAsyncTask(_url);
	}
}
