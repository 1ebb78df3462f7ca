/*
 * Static helpers: one downloads a whole response body and parses it as a JSON object, the other
 * tests whether a text parses as JSON.
 */
package vn.bravenor.khuvuontrenmay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object from a url (HTTP GET, the body read whole) and tells whether a text is JSON.
 */
public class JsonReader
{
	public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException
	{
		InputStream is = new URL(url).openStream();
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads in 4096-byte chunks until end of stream and decodes all the bytes as UTF-8 at
			// once, so a multi-byte character split across chunks still decodes correctly.
			while ((len = is.read(buf)) != -1)
			{
				baos.write(buf, 0, len);
			}
			return new JSONObject(baos.toString("UTF-8"));
		}
		finally
		{
			// The stream is closed on every path, including a failed parse.
			is.close();
		}
	}

	public static boolean IsJSONValid(String text)
	{
		try
		{
			// An object is tried first, then an array; either one parsing is enough for true.
			new JSONObject(text);
		}
		catch (JSONException ex)
		{
			try
			{
				new JSONArray(text);
			}
			catch (JSONException ex1)
			{
				return false;
			}
		}
		return true;
	}
}
