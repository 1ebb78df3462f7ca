/*
 * Runs one plain-HTTP request at a time on a new thread. A Send* call stores the request in
 * fields, clears the finish flag and starts FbHttpClientAsyncTask, which calls
 * SendRequestInAsyncTask. That method may post a body, optionally gzipped, with a hex MD5 header,
 * and may follow one redirect. It reads the body into _response_data and hands it to the
 * ProcessReceivedBytes hook, which subclasses override. Callers poll IsFinished and
 * GetResponseData. Each new Send* overwrites the shared fields, so the next request should wait
 * until IsFinished is true.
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

public class FbHttpClient  implements IHttpClient
{
	private String  _url = "";
	private String  _http_method = "";
	private byte[]  _post_content = null;
	private boolean _is_zip = true;
	/**
	 * The worker thread writes this flag in OnFinished and the caller's thread reads it while
	 * polling. It starts true, so GetResponseData returns null before any request is made.
	 */
	private volatile boolean _is_finish = true;

	/**
	 * Set only after the whole body has been read. It stays null while a request runs, after a
	 * failure, and for SendNormalGetRequest.
	 */
	public byte[]	_response_data = null;

	/**
	 * SendNormalGetRequest sets this false (its response body is not read); SendGetRequest and
	 * SendPostRequest set it back to true.
	 */
	private boolean _is_get_img = true;

    /**
     * http.keepAlive is a process-wide system property, so each new client sets it for every
     * HttpURLConnection in the app. It is false below Froyo (API 8) and true from Froyo on.
     */
    public FbHttpClient()
    {
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
		{
			System.setProperty("http.keepAlive", "false");
		}
		else
		{
			System.setProperty("http.keepAlive", "true");
		}
    }

    public void SendNormalGetRequest(String url)
    {
		Log.i("fbHttpClient","Lan SendNormalGetRequest(String url) ");
		_url = url;
		_http_method = "GET";
		// The flag is cleared before the thread starts, so a poll made right after this call
		// already sees the request as pending.
		_is_finish = false;
		_response_data = null;

		// the response body is not read for this request
		_is_get_img = false;
		FbHttpClientAsyncTask task = new FbHttpClientAsyncTask(this, url);
		task.start();
    }

    public void SendGetRequest(String url)
    {
		_url = url;
		_http_method = "GET";
		_is_finish = false;
		_response_data = null;
		_is_get_img = true;

		FbHttpClientAsyncTask task = new FbHttpClientAsyncTask(this, url);
		task.start();
    }

	public void SendPostRequest(String url, byte[] content, boolean is_zip)
	{
		_url = url;
		_http_method = "POST";
		_post_content = content;
		_is_zip = is_zip;
		_is_finish = false;
		_response_data = null;
		_is_get_img = true;

		FbHttpClientAsyncTask task = new FbHttpClientAsyncTask(this, url);
		task.start();
	}

	public boolean IsFinished()
	{
		return _is_finish;
	}

	public byte[] GetResponseData()
	{
		// Returns null while a request is pending. After it finishes, it returns the body, or null
		// if the request failed or did not read a body.
		return _is_finish?_response_data:null;
	}

    /**
     * Runs on the worker thread. Any Exception is printed and swallowed, and OnFinished still runs
     * afterwards, so a failed request looks finished with null data.
     */
    protected void SendRequestInAsyncTask(String url)
    {
    	HttpURLConnection http_conn = null;
    	OutputStream out = null;
		InputStream in = null;
    	try
    	{
			URL real_url = new URL(url);

			http_conn = (HttpURLConnection) real_url.openConnection();
			http_conn.setInstanceFollowRedirects(false);
			// setFollowRedirects is static and changes the default for every HttpURLConnection
			// created later in the process, including the HTTPS client's connections.
			HttpURLConnection.setFollowRedirects(false);
			
			// A slow connect (5 s) or read (10 s) throws, and the catch below handles it.
			http_conn.setConnectTimeout(5000);
			http_conn.setReadTimeout(10000);   		
		
			http_conn.setRequestMethod(_http_method);
		
			if (_http_method.equals("POST"))
			{
				http_conn.setDoOutput(true);
				http_conn.setRequestProperty("Content-Type", "application/octet-stream");
			
				byte[] final_content;
				if (_is_zip)
				{
					http_conn.setRequestProperty("Content-Encoding", "gzip");
					final_content = GZIP(_post_content);
				}
				else
				{
					http_conn.setRequestProperty("Content-Encoding", "identity");
					final_content = _post_content;
				}
			
				// The digest covers the bytes actually sent, so it is of the compressed body when
				// gzip is on.
				String content_md5 = MD5(final_content);
				http_conn.setRequestProperty("Content-MD5", content_md5);
			           
			    // The byte count written must match this length exactly. If GZIP failed and
			    // returned null, .length throws a NullPointerException, which the catch logs.
			    http_conn.setFixedLengthStreamingMode(final_content.length);
			           
			    out = http_conn.getOutputStream();
			    out.write(final_content);
				out.close();
				out = null;
			}

			if(_is_get_img == true){//if get image
				// Integer division picks out redirect statuses, for example 302/100 = 3. For a
				// status of 400 or above, getInputStream throws, so no data is stored.
				if(http_conn.getResponseCode()/100 != 3){
					in = http_conn.getInputStream();
				}
				else{
					// follow the redirect manually
					String redirect_url = http_conn.getHeaderField("Location");
					// Only one hop is followed. A relative or missing Location makes new URL
					// throw, which ends the request with no data.
					URL real_redirect_url = new URL(redirect_url);
					in = real_redirect_url.openConnection().getInputStream();
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;
				// Reads in 1 KB chunks until read returns -1 at end of stream.
				while((len = in.read(buf)) > 0)
				{
					baos.write(buf, 0, len);
				}
				in.close();
				in = null;
				
				// The field is assigned before the hook runs, so overrides can read _response_data
				// directly.
				_response_data = baos.toByteArray();
				ProcessReceivedBytes(_response_data, _response_data.length, url);
			}
			else{
				// sends the request and waits for its status; the body is not read
				http_conn.getResponseCode();
				Log.i("fbHttpClient", "Lan SendNormalGetRequest(String url) finish");
			}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    	{
    		if (out != null)
    		{
    			try
    			{
    				out.close();
    			}
    			catch(Exception ex)
    			{
    				ex.printStackTrace();
    			}
    		}
    		
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

    		if (http_conn != null)
    		{
    			try
    			{
    				http_conn.disconnect();
    			}
    			catch(Exception ex)
    			{
    				ex.printStackTrace();
    			}
    		}
    	}

		// Placed after the finally block, so the flag is set whether the request succeeded or
		// failed.
		OnFinished();
    }

	/**
	 * The default hook decodes the body as a bitmap in FbConnection. The cached and download
	 * subclasses override it to pass the raw bytes instead.
	 */
	protected void ProcessReceivedBytes(byte[] output_buffer, int received_size, String url)
	{
		FbConnection.NativeHttpReceive(_response_data, _response_data.length, url);
	}

    protected void OnFinished()
    {
    	_is_finish = true;
    }

	/**
	 * Builds 32 lowercase hex digits, padding small bytes so that 0x0a gives "0a" rather than "a".
	 * It returns "" if MD5 is unavailable.
	 */
	private String MD5(byte[] data)
	{
		String result = "";
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(data);
			
			StringBuffer t_sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
			{
				int value =  (digest[i] & 0xff);
				if (value <= 0x0f)
				{
					t_sb.append('0');
				}
				t_sb.append(Integer.toHexString(value));
			}
			result = t_sb.toString();
		}
		catch(Exception e)
		{
		}
		return result;
	}

	/**
	 * Returns null if compression throws.
	 */
	public static byte[] GZIP(byte[] data)
	{
		byte[] result = null;
		
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(os);
			gzip.write(data);
			gzip.close();
			result = os.toByteArray();
		}
		catch(Exception e)
		{
		}
		
		return result;
	}
}
