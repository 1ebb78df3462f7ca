/*
 * Keeps one TCP connection at a time. Connect opens it and starts a reader thread bound to that
 * socket, and SendRequest writes on the caller's thread. The reader fills _response_data and
 * forwards each block to native code. All fields are guarded by this, and the reader compares its
 * own socket with _socket to tell whether the client has since moved on.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Plain TCP client (the SOCKET type) to the game's server. A reader thread hands each block that
 * arrives to native code and keeps what answers the latest request for GetResponseData. When the
 * server closes the connection or it fails, the socket is closed and native code is told through
 * FbConnection.Disconnect.
 */
public class FbSocketClient implements ISocketClient
{
	private String  _remote_ip = "";
	private int     _remote_port = 0;
	private Socket  _socket = null;
	private boolean _keep_open_tcp = true;

	/**
	 * Bytes received since the last SendRequest or GetResponseData. The reader appends to it and
	 * both of those reset it.
	 */
	private ByteArrayOutputStream _response_data = new ByteArrayOutputStream();

	public boolean Connect(String remote_ip, int remote_port)
	{
		// Dropping the old socket first makes its reader fail; since _socket no longer matches,
		// that reader ends without telling native code.
		Disconnect();
		_remote_ip = remote_ip;
		_remote_port = remote_port;

		// The connect runs outside the lock, so a slow server does not block IsConnected or
		// Disconnect on other threads.
		final Socket socket = new Socket();
		try
		{
			// Connect waits at most 5 s, as FbHttpClient's requests. The kept-open connection has
			// no read time-out: the server may stay quiet for as long as the game runs.
			socket.connect(new InetSocketAddress(remote_ip, remote_port), 5000);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}

		synchronized (this)
		{
			_socket = socket;
		}
		// Plain thread, so native code hears the server's data on this worker thread.
		new Thread()
		{
			public void run()
			{
				ReceiveInAsyncTask(socket);
			}
		}.start();
		return true;
	}

	/**
	 * Only closes; native code is not told. Closing wakes a reader blocked in read with an
	 * exception.
	 */
	public synchronized void Disconnect()
	{
		if (_socket != null)
		{
			try
			{
				_socket.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			_socket = null;
		}
	}

	public void Reconnect()
	{
		Connect(_remote_ip, _remote_port);
	}

	public synchronized boolean IsConnected()
	{
		return _socket != null;
	}

	/**
	 * The buffer is cleared before the write, so it then holds only bytes received after this
	 * call. The write runs outside the lock.
	 */
	public boolean SendRequest(byte[] request_data, boolean keep_open_tcp)
	{
		Socket socket;
		synchronized (this)
		{
			socket = _socket;
			_keep_open_tcp = keep_open_tcp;
			_response_data.reset();
		}
		if (socket == null)
		{
			return false;
		}

		try
		{
			OutputStream out = socket.getOutputStream();
			out.write(request_data);
			out.flush();
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public synchronized boolean HasResponseData()
	{
		return _response_data.size() > 0;
	}

	public synchronized byte[] GetResponseData()
	{
		// Hands over what has arrived for the latest request since the last call.
		byte[] data = _response_data.toByteArray();
		_response_data.reset();
		return data;
	}

	protected void ReceiveInAsyncTask(Socket socket)
	{
		try
		{
			InputStream in = socket.getInputStream();
			byte[] buf = new byte[4096];
			int len = 0;
			// read returns -1 when the server closes the connection, which stops the loop.
			while((len = in.read(buf)) > 0)
			{
				synchronized (this)
				{
					_response_data.write(buf, 0, len);
				}
				// A copy, because the next read reuses buf.
				FbConnection.NativeReceive(Arrays.copyOf(buf, len), len);

				synchronized (this)
				{
					// Without keep_open_tcp the connection ends once the reply is handed on. Native
					// code asked for that, so it is not told.
					if (!_keep_open_tcp)
					{
						// The check follows every block, so such a connection ends after the first
						// block read once the request has been sent.
						if (_socket == socket)
						{
							Disconnect();
						}
						return;
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		synchronized (this)
		{
			// Disconnect has already dropped a connection that this client closed itself.
			if (_socket != socket)
			{
				return;
			}
			// Only the connection this thread read from is closed here, and native code then hears
			// of the loss.
			Disconnect();
		}
		FbConnection.Disconnect();
	}
}
