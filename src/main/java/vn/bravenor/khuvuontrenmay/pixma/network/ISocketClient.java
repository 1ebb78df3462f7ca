/*
 * Contract for a TCP client: connect to an IP and port, send request bytes, then poll for response
 * data.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

public interface ISocketClient {
	public boolean Connect( String remote_ip, int remote_port );
	public void    Disconnect();
	public void	   Reconnect();
	public boolean IsConnected();
	public boolean SendRequest( byte[] request_data, boolean keep_open_tcp );
	public boolean HasResponseData();
	public byte[]  GetResponseData();
}
