/*
 * Clients deliver their results to native code through the Native* wrappers, and each wrapper
 * forwards to one native method. Byte payloads pass through unchanged, except NativeHttpReceive,
 * which first turns the bytes into a Bitmap. Which wrapper a client uses depends on its
 * ProcessReceivedBytes.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Static bridge between the Java HTTP and socket clients and native code. Each client field is one
 * shared instance.
 */
public class FbConnection
{
	public static final int SOCKET     = 0;
	public static final int NIOSOCKET  = 1;
	public static final int SSLSOCKET  = 2;
	
	public static final int SOCKET_TYPE = SOCKET;
	
	public static Context _Context = null;
	
	
	public static FbHttpsClient FBHTTPSCLIENT = new FbHttpsClient();
	public static FbHttpClient  FBHTTPCLIENT  = new FbHttpClient();
	public static FbCachedHttpClient FBCACHEDHTTPCLIENT = new FbCachedHttpClient();
	public static FbDownloadHttpClient FBDOWNLOADHTTPCLIENT = new FbDownloadHttpClient();
	public static FbSocketClient FBSOCKETCLIENT = new FbSocketClient();
	
	
	public static void NativeReceive(byte[] datas, int datas_length)
	{
		nativeReceive(datas, datas_length);
	}
	
	public static void NativeHttpReceive(byte[] bitmap_buffer, int received_size, String url)
	{
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Turning off inScaled keeps the decoded image at its encoded pixel size, with no density
		// scaling. ARGB_8888 asks for 4 bytes per pixel.
		option.inScaled = false;
		option.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// decodeByteArray returns null when the bytes are not a decodable image, and that null is
		// still handed to native code along with the url.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmap_buffer, 0, received_size, option);
		nativeHttpReceive(bitmap, url);
	}
	
	public static void NativeCachedHttpReceive(byte[] response_buffer, int received_size, String url)
	{
		nativeCachedHttpReceive(response_buffer, received_size, url);
	}

	public static void NativeDownloadHttpReceive(byte[] response_buffer, int received_size, String url)
	{
		nativeDownloadHttpReceive(response_buffer, received_size, url);
	}
	
	public static void Disconnect()
	{
		nativeDisconnect();
	}
	
	private static native void nativeReceive(byte[] datas, int datas_length);
	private static native void nativeHttpReceive(Bitmap bitmap, String url);
	private static native void nativeCachedHttpReceive(byte[] response_buffer, int received_size, String url);
	private static native void nativeDownloadHttpReceive(byte[] response_buffer, int received_size, String url);
	
	private static native void nativeDisconnect();
}
