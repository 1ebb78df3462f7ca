/*
 * Sends one HTTP GET or POST on a background thread and hands the downloaded bytes to AppInfo for
 * a photo upload on the UI thread. SendGetRequest and SendPostRequest store the request in fields,
 * clear the old response, mark the client unfinished and start a FbZaloHttpClientAsyncTask, which
 * calls back into SendRequestInAsyncTask. That method sends the request, follows one 3xx redirect
 * by hand, reads the body and then calls OnFinished, whether it succeeded or not. Callers poll
 * IsFinished, then call GetResponseData. Each Send call overwrites the fields the worker thread
 * reads, so one instance runs one request at a time.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import vn.bravenor.khuvuontrenmay.MainActivity;
import vn.bravenor.khuvuontrenmay.Zalo.AppInfo;

public class FbZaloHttpClient implements IHttpClient {
	private String 		_url          = "";
	private String 		_http_method  = "";
	private byte[] 		_post_content = null;
	private boolean 	_is_zip       = true;
	/**
	 * Volatile so the worker thread's write is seen by the polling thread. It starts true, so a
	 * new client reports finished with no data.
	 */
	private volatile boolean _is_finish    = true;
	/**
	 * Assigned only after the whole body has been read, so it stays null when a request fails.
	 */
	public  byte[]		_response_data = null;
	
	public FbZaloHttpClient() {
		// This system property applies to the whole process. SDK is a string, so it is parsed
		// before the comparison.
		if( Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO ) {
			System.setProperty("http.keepAlive", "false");	// Android 2.1
        } else {
        	System.setProperty("http.keepAlive", "true");	// Android 2.2 trở lên
        }
	}
	
	@Override
	public void SendGetRequest( String url ) {
		_url          = url;
		_http_method  = "GET";
		_is_finish    = false;
		// Cleared before the thread starts, so an earlier response is never reported as the new
		// result.
		_response_data = null;
		
		FbZaloHttpClientAsyncTask task = new FbZaloHttpClientAsyncTask( this, url );
		task.start();
	}
	
	@Override
	public void SendPostRequest( String url, byte[] content, boolean is_zip ) {
		_url          = url;
		_http_method  = "POST";
		_post_content = content;
		_is_zip       = is_zip;
		_is_finish    = false;
		_response_data = null;
		
		FbZaloHttpClientAsyncTask task = new FbZaloHttpClientAsyncTask( this, url );
		task.start();
	}
	
	@Override
	public boolean IsFinished() { return _is_finish; }
	
	@Override
	public byte[] GetResponseData() { return _is_finish ? _response_data : null; }
	
	protected void SendRequestInAsyncTask( String str_url ) {
		HttpURLConnection http_conn = null;
		OutputStream 	  out 	    = null;
		InputStream       in        = null;

		try {
			URL url = new URL( str_url );
			http_conn = (HttpURLConnection)url.openConnection();
			http_conn.setInstanceFollowRedirects( false );
	    	// This static setting changes the default for every HttpURLConnection opened later in
	    	// the process.
	    	HttpURLConnection.setFollowRedirects( false );
	    	http_conn.setConnectTimeout( 5000 );
			http_conn.setReadTimeout( 10000 );
			http_conn.setRequestMethod( _http_method );
			
			if( _http_method.equals("POST") ) {
				http_conn.setDoOutput( true );
				http_conn.setRequestProperty( "Content-Type", "application/octet-stream" );
				
				byte[] final_content;
				if( _is_zip ) {
					http_conn.setRequestProperty( "Content-Encoding", "gzip" );
					// If compression throws, GZIP returns null; final_content.length then throws
					// and the outer catch ends the request with no data.
					final_content = GZIP( _post_content );
				} else {
					http_conn.setRequestProperty( "Content-Encoding", "identity" );
					final_content = _post_content;
				}
				
				// Lowercase hex MD5 of the bytes actually sent, so a zipped body is hashed after
				// compression.
				http_conn.setRequestProperty( "Content-MD5", MD5(final_content) );	// Checksum MD5 của content
				// A fixed length lets the body stream without buffering and makes the sent length
				// match final_content.
				http_conn.setFixedLengthStreamingMode( final_content.length );
				
				out = http_conn.getOutputStream();
				out.write( final_content );
				out.close();
				out = null;
			}
			
			// 3xx: tự đọc dữ liệu từ địa chỉ trong header Location
			if( http_conn.getResponseCode() / 100 == 3 ) {
				String location = http_conn.getHeaderField( "Location" );
				URL url_redirect = new URL( location );
				in = url_redirect.openConnection().getInputStream();
			} else {
				in = http_conn.getInputStream();
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len    = 0;
			// read returns -1 at end of stream, which ends the loop.
			while( ( len = in.read( buf ) ) > 0 )
				baos.write( buf, 0, len );
			in.close();
			in = null;
			
			_response_data = baos.toByteArray();
			// Reached only when the whole body was read without an exception.
			ProcessReceivedBytes( _response_data, _response_data.length, str_url );
		} catch( Exception ex ) {
    		ex.printStackTrace();
    	} finally {
			try {
				if( out != null ) out.close();
			} catch( Exception ex ) {
				ex.printStackTrace();
			}

			try {
				if( in != null ) in.close();
			} catch( Exception ex ) {
				ex.printStackTrace();
			}

			try {
				if( http_conn != null ) http_conn.disconnect();
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
		}

		// Placed after the finally block, so the flag is set even after an exception, with
		// _response_data possibly still null.
		OnFinished();
	}
	
	/**
	 * Stores the bytes in static AppInfo fields before posting the upload to the UI thread, so
	 * MainActivity.s_Activity must already be set.
	 */
	protected void ProcessReceivedBytes( byte[] data, int data_len, String url ) {
		Log.i( "Zalo", "SendRequestInAsyncTask() url=" + url );
		AppInfo.photoData = data;
		AppInfo.photoDataLen = data_len;
		MainActivity.s_Activity.runOnUiThread(new Runnable() {
			public void run() {
				AppInfo._uploadPhoto();
			}
		});
	}
	
	protected void OnFinished() {
		_is_finish = true;
	}
	
	private String MD5( byte[] data ) {
        String result = "";
        
        try {
	        MessageDigest digester = MessageDigest.getInstance("MD5");
	        byte digest[] = digester.digest(data);
	        
	        StringBuffer buffer = new StringBuffer();
	        for( int i=0; i<digest.length; i++ ) {
	            // Masking makes bytes from 0x80 up positive. For example, 0x0A gives j=10 and
	            // appends "0a", and 16 digest bytes give 32 characters.
	            int j = digest[i] & 0xff;
	            if( j <= 15 ) {
	                buffer.append('0');
	            }
	            
	            buffer.append( Integer.toHexString(j) );
	        }
	        
	        return buffer.toString();
        } catch( Exception ex ) {}
        
        // Returned only when the digest throws.
        return result;
	}
	
	private byte[] GZIP( byte[] data ) {
		byte[] result = null;
		
		try {
			ByteArrayOutputStream 	baos = new ByteArrayOutputStream();
			GZIPOutputStream 	  	gzos = new GZIPOutputStream( baos );
			gzos.write( data );
			// Closing before toByteArray writes the gzip trailer. Any exception returns null.
			gzos.close();
			result = baos.toByteArray();
		} catch( Exception ex ) {}
		
		return result;
	}
	
}
