/*
 * Receives a response like FbHttpClient but passes the whole body, undecoded, to the native
 * cached-HTTP callback.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

public class FbCachedHttpClient extends FbHttpClient
{
    protected void ProcessReceivedBytes(byte[] output_buffer, int received_size, String url)
    {
		FbConnection.NativeCachedHttpReceive(_response_data, _response_data.length, url);
    }
}
