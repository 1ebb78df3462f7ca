/*
 * Receives a response like FbHttpClient but passes the raw body to the native download callback
 * instead of decoding it as a bitmap.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

public class FbDownloadHttpClient extends FbHttpClient
{
    protected void ProcessReceivedBytes(byte[] output_buffer, int received_size, String url)
    {
		FbConnection.NativeDownloadHttpReceive(_response_data, _response_data.length, url);
    }
}
