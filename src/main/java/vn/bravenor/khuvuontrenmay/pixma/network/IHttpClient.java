/*
 * Contract for an asynchronous HTTP client: start a GET or POST, poll IsFinished, then read the
 * response bytes.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

public interface IHttpClient {
	public void    SendGetRequest( String url );
	public void    SendPostRequest( String url, byte[] data, boolean is_zip_content );
	public boolean IsFinished();
	public byte[]  GetResponseData(); 
}
