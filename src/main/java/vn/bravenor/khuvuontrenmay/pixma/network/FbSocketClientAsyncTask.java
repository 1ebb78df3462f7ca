package vn.bravenor.khuvuontrenmay.pixma.network;

import java.net.Socket;

/**
 * Plain thread that reads one connection of FbSocketClient until it ends, so native code hears
 * the server's data on this worker thread.
 */
class FbSocketClientAsyncTask extends Thread
{
	private FbSocketClient _client;
	private Socket _socket;
	
	public FbSocketClientAsyncTask(FbSocketClient client, Socket socket)
	{
		_client = client;
		_socket = socket;
	}
	
	public void run()
	{
		_client.ReceiveInAsyncTask(_socket);
	}
}
