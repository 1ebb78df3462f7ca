/*
 * The HTTPS counterpart of FbHttpClient, with the same polling fields and the same gzip and MD5
 * handling of POST bodies. It checks server certificates only against TrustKeyStore's key store
 * and runs each request through FbHttpsClientAsyncTask. It never passes the response to native
 * code, so callers must fetch it with GetResponseData. Redirects get no special handling. Because
 * FbHttpClient calls the static setFollowRedirects(false), connections made here after any
 * plain-HTTP request do not follow them either.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class FbHttpsClient implements IHttpClient
{
	private String  _url = "";
	private String  _http_method = "";
	private byte[]  _post_content = null;
	private boolean _is_zip = true;
	/**
	 * Set true by OnFinished, which FbHttpsClientAsyncTask calls from onPostExecute, so it flips
	 * only after SendRequestInAsyncTask has returned.
	 */
	private boolean _is_finish = true;

	public byte[]	_response_data = null;
		
    public FbHttpsClient()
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

    public void SendGetRequest(String url)
    {
    	_url = url;
    	_http_method = "GET";
    	_is_finish = false;
    	_response_data = null;
    	
    	FbHttpsClientAsyncTask task = new FbHttpsClientAsyncTask(this, url);
    	// On Honeycomb and later, AsyncTask.execute queues the task on the shared serial executor.
    	// A request here can therefore wait behind other AsyncTasks in the app.
    	task.execute();
    }
    
	public void SendPostRequest(String url, byte[] content, boolean is_zip)
	{
		_url = url;
		_http_method = "POST";
		_post_content = content;
		_is_zip = is_zip;
		_is_finish = false;
		_response_data = null;
		
    	FbHttpsClientAsyncTask task = new FbHttpsClientAsyncTask(this, url);
    	task.execute();
	}
	
	public boolean IsFinished()
	{
		return _is_finish;
	}
	
	public byte[] GetResponseData()
	{
		return _is_finish?_response_data:null;
	}
	
	/**
	 * This method does not mark the request finished; the AsyncTask's onPostExecute does that.
	 */
	protected void SendRequestInAsyncTask(String url)
    {
		final boolean _NEED_TO_PROCESS_ERROR_STRING = true;
		
    	HttpsURLConnection http_conn = null;
    	OutputStream out = null;
		InputStream in = null;
    	try
    	{
    		try
    		{
				// A trust manager built only from this key store accepts just the server chains
				// that lead to its entries. Passing null key managers means no client certificate
				// is sent.
				KeyStore trust_store = TrustKeyStore.GetTrustKeyStore();
				TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
				tmf.init(trust_store);
				
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, tmf.getTrustManagers(), null);				
				
    			URL real_url = new URL(url);

    			http_conn = (HttpsURLConnection) real_url.openConnection();
				
				// The factory is set on this connection only and does not change the process
				// default.
				http_conn.setSSLSocketFactory(sc.getSocketFactory());
				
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
	    			
    				String content_md5 = MD5(final_content);
    				http_conn.setRequestProperty("Content-MD5", content_md5);
    				
    				// The byte count written must match this length. A null result from GZIP
    				// throws here, and the catch below logs it.
    				http_conn.setFixedLengthStreamingMode(final_content.length);
    				
    				out = http_conn.getOutputStream();
    				out.write(final_content);
    				out.close();
    				out = null;
    			}

				in = http_conn.getInputStream();
												
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;
				while((len = in.read(buf)) > 0)
				{
					baos.write(buf, 0, len);
				}
				in.close();
				in = null;
				
				// This is stored only after the whole body has been read. Any exception leaves the
				// field null, which GetResponseData then returns.
				_response_data = baos.toByteArray();
    		}
    		catch(Exception ex)
    		{
    			Log.e("Pixma", "send HTTPS exception " + ex);
    		}
    	}
    	finally
    	{
    		// drain the error stream so the connection can be released
    		if (_NEED_TO_PROCESS_ERROR_STRING)
    		{
				try
				{
					// This runs even when an exception occurred. If http_conn is null, the empty
					// catch absorbs the NullPointerException. getErrorStream returns null for a
					// successful response, so draining only takes effect for error statuses.
					http_conn.getResponseCode();
    				
					InputStream es = http_conn.getErrorStream();
					byte[] buf1 = new byte[1024];
					while (es.read(buf1) > 0)
					{
					}
					
					es.close();
				}
				catch(Exception ex)
				{
				}
    		}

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
    }
    
    protected void OnFinished()
    {
    	_is_finish = true;
    }

	/**
	 * Builds 32 lowercase hex digits, padding bytes below 0x10 with a leading zero. If MD5 is
	 * unavailable it prints the exception and returns "".
	 */
	private String MD5(byte[] data)
	{
		String result = null;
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
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	/**
	 * Returns null if compression throws, and the caller's .length then fails inside the request's
	 * try block.
	 */
	private byte[] GZIP(byte[] data)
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
			e.printStackTrace();
		}
		
		return result;
	}
}
