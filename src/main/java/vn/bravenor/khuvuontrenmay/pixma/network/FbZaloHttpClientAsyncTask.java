/*
 * Plain thread whose run passes its stored URL to the client's SendRequestInAsyncTask, so the
 * request runs off the calling thread.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

class FbZaloHttpClientAsyncTask extends Thread {
	private FbZaloHttpClient _client;
	private String			 _url;
	
	public FbZaloHttpClientAsyncTask( FbZaloHttpClient client, String url ) {
		this._client = client;
		this._url    = url;
	}
	
	@Override
	public void run() {
		this._client.SendRequestInAsyncTask( this._url );
	}
}
