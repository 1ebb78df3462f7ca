/*
 * Static helpers that manage sound playback, read raw resources, send HTTP requests and pass UI,
 * device, clipboard, analytics and support calls on to the main activity. Sounds share state
 * through parallel static arrays indexed by slot, with slot 0 for music and slots 1 to 64 for
 * effects. A seven-entry pool tracks loaded slots and frees idle players as new ones load.
 * InitSound sets every pool entry to -1, which LoadSound reads as free. Resource, sound and
 * network failures are mostly caught and logged, and the methods return defaults or null instead
 * of throwing.
 */
package vn.bravenor.khuvuontrenmay;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.bravenor.khuvuontrenmay.pixma.network.FbConnection;

public class Util
{
	/**
	 * Slot 0 holds the music player and slots 1 to 64 hold sound effects, because the SFX methods
	 * add one to their id.
	 */
	static public MediaPlayer[]	s_aPlayer			= new MediaPlayer[65];
	/**
	 * File name per slot. FreeSound does not clear it, so PlaySound can reload a slot whose player
	 * was released.
	 */
	static public String[]		s_asFileName		= new String[65];
	/**
	 * Per-slot state codes as set by the sound methods: 0 no player, 1 data source set, 2
	 * prepared, 3 started, 4 stopped and needing prepare before the next start.
	 */
	static public int[]			s_aiState			= new int[65];
	static public boolean		s_needResumeMusic	= false;
	static public boolean		s_isMusicLoop		= false;
	/**
	 * Round-robin list of up to seven slot ids that hold loaded players, with -1 marking a free
	 * entry; s_iPoolPos is the index used last.
	 */
	static public int[]			s_aiPool			= new int[7];
	static public int			s_iPoolPos			= 0;
	private static final String	UTF8				= "UTF-8";
	/**
	 * Body of the last response with status 200 from SendHttpRequest; any other outcome leaves the
	 * previous body in place.
	 */
	static public byte[]		s_abHttpOutput;
	private static String		_text_copy_kvmt		= "";

	/**
	 * Native setup runs first. Then the SD-card folders for sounds and avatars are created, and an
	 * empty .nomedia file tells Android's media scanner to skip the folder. Failures are only
	 * logged.
	 */
	static public void Init()
	{
		nativeInit();
		try
		{
			File file = new File("/sdcard/vng/sgmb");
			if (!file.exists())
			{
				file.mkdirs();
			}
			file = new File("/sdcard/vng/sgmb/avatar");
			if (!file.exists())
			{
				file.mkdirs();
			}
			file = new File("/sdcard/vng/sgmb/.nomedia");
			if (!file.exists())
			{
				file.createNewFile();
			}
		}
		catch (Exception e)
		{
			Log.PrintStackTrace(e);
		}
	}

	static public native void httpRespond(byte[] data, int lenData);

	static private native void nativeInit();

	// ---------------------------------------------------
	// SOUND

	static public void InitSound()
	{
		// Clears every slot and pool entry without releasing any MediaPlayer, so players still
		// held at this point are dropped rather than released; FreeAllSound is the releasing call.
		int i;
		for (i = 0; i < s_aPlayer.length; i++)
		{
			s_aPlayer[i] = null;
			s_asFileName[i] = null;
			s_aiState[i] = 0;
		}
		s_needResumeMusic = false;
		s_isMusicLoop = false;

		for (i = 0; i < s_aiPool.length; i++)
		{
			s_aiPool[i] = -1;
		}
		s_iPoolPos = 0;
	}

	static public void LoadSound(String filename, int id)
	{
		try
		{
			Log.i("SOUND", "LoadSound id= " + id + "  filename= " + filename);
			// Freeing first releases any old player in this slot and removes the slot's id from
			// the pool.
			FreeSound(id);
			if (filename == null)
				return;
			// The name survives FreeSound, which lets PlaySound reload the slot.
			s_asFileName[id] = filename;
			// A file in the SD-card folder takes precedence over a packaged raw resource of the
			// same name.
			boolean isInApk = !CheckFileOnSDCard(filename);
			// Steps round-robin through the seven pool entries, visiting each at most once. An
			// empty entry is taken as is; otherwise the first entry whose sound is not playing has
			// that sound freed and is taken. Example: entries 3,5,-1 with position 1 step to index
			// 2, which is empty, so this id goes there.
			for (int i = 0; i < s_aiPool.length; i++)
			{
				s_iPoolPos = (s_iPoolPos + 1) % s_aiPool.length;
				if (s_aiPool[s_iPoolPos] < 0)
					break;
				if (!IsSoundPlaying(s_aiPool[s_iPoolPos]))
				{
					Log.i("SOUND", "      Free for pool id= " + s_aiPool[s_iPoolPos]);
					FreeSound(s_aiPool[s_iPoolPos]);
					break;
				}
			}
			s_aiPool[s_iPoolPos] = id;
			Log.i("SOUND", "      Current pool id= " + s_aiPool[s_iPoolPos]);

			if (isInApk)
			{
				// remove .extension
				if (filename.indexOf('.') > 0)
				{
					// Raw resources are looked up without extension, and this drops the last four
					// characters, so bgm.ogg becomes bgm.
					filename = filename.substring(0, filename.length() - 4);
				}

				int rawID = MainActivity.s_Resources.getIdentifier(filename, "raw", "vn.bravenor.khuvuontrenmay");
				// MediaPlayer.create returns an already prepared player, so the state goes
				// straight to 2.
				s_aPlayer[id] = MediaPlayer.create(MainActivity.s_Context, rawID);
				s_aiState[id] = 2;

				Log.i("SOUND", "      Load in apk rawID= " + rawID);
			}
			else
			{
				s_aPlayer[id] = new MediaPlayer();
				s_aPlayer[id].setDataSource("/sdcard/vng/sgmb/" + filename);
				// State 1 is set before prepare. If prepare throws, the slot stays at 1, which
				// PlaySound does not try to start.
				s_aiState[id] = 1;
				s_aPlayer[id].prepare();
				s_aiState[id] = 2;

				Log.i("SOUND", "      Load in sd card path= /sdcard/vng/sgmb/" + filename);
			}
		}
		catch (Exception e)
		{
			Log.PrintStackTrace(e);
		}
	}

	/**
	 * Moves the slot toward state 2 and then starts it. A released slot is reloaded by its saved
	 * name. State 3 with nothing playing means a finished start, and StopSound returns it to 2. A
	 * stopped player (4) is prepared again, with a full reload if prepare fails. A loop value
	 * above 0 turns looping on.
	 */
	static public void PlaySound(int id, int loop)
	{
		Log.i("SOUND", "PlaySound id= " + id + "  loop= " + loop);

		if (!IsSoundPlaying(id))
		{
			if (s_aPlayer[id] == null)
			{
				Log.i("SOUND", "      Load sound for pool id= " + id + "  filename= " + s_asFileName[id]);
				LoadSound(s_asFileName[id], id);
			}

			if (s_aiState[id] == 3)
			{
				Log.i("SOUND", "      Stop before play");
				StopSound(id);
			}
			if (s_aiState[id] == 4)
			{
				try
				{
					Log.i("SOUND", "      Prepare before play");
					s_aPlayer[id].prepare();
					s_aiState[id] = 2;
				}
				catch (Exception e)
				{
					Log.PrintStackTrace(e);
					Log.i("SOUND", "      Free and reload");
					FreeSound(id);
					LoadSound(s_asFileName[id], id);
				}
			}
			if (s_aiState[id] == 2)
			{
				try
				{
					Log.i("SOUND", "      Start sound");
					s_aPlayer[id].setLooping(loop > 0);
					s_aPlayer[id].start();
					s_aiState[id] = 3;
				}
				catch (Exception e)
				{
					Log.PrintStackTrace(e);
				}
			}
		}
		else
		{
			// A sound that is already playing is rewound to 0 instead of being layered, so a
			// repeated effect restarts from its beginning.
			if (id >= 0 && s_aPlayer[id] != null)
			{
				try
				{
					Log.i("SOUND", "Cita      seekTo(0)");
					s_aPlayer[id].seekTo(0);
				}
				catch (Exception e)
				{
					Log.PrintStackTrace(e);
				}
			}
		}
	}

	/**
	 * Acts only on started slots. A player that is still playing is stopped and marked 4, which
	 * PlaySound must prepare again. One that has already finished is marked 2, since it can start
	 * again without prepare.
	 */
	static public void StopSound(int id)
	{
		if (s_aPlayer[id] != null && s_aiState[id] == 3)
		{
			Log.i("SOUND", "StopSound id= " + id);
			try
			{
				if (IsSoundPlaying(id))
				{
					Log.i("SOUND", "      Call stop sound");
					s_aPlayer[id].stop();
					s_aiState[id] = 4;
				}
				else
				{
					Log.i("SOUND", "      Set state to prepared");
					s_aiState[id] = 2;
				}
			}
			catch (Exception e)
			{
				Log.PrintStackTrace(e);
			}
		}
	}

	/**
	 * Negative ids and empty slots count as not playing.
	 */
	static public boolean IsSoundPlaying(int id)
	{
		return (id >= 0 && s_aPlayer[id] != null) ? s_aPlayer[id].isPlaying() : false;
	}

	static public boolean IsSoundLooping(int id)
	{
		return s_aPlayer[id] != null ? s_aPlayer[id].isLooping() : false;
	}

	/**
	 * Releases the player and removes every pool entry holding this id, but keeps s_asFileName so
	 * the slot can be reloaded later.
	 */
	static public void FreeSound(int id)
	{
		if (s_aPlayer[id] != null)
		{
			Log.i("SOUND", "FreeSound id= " + id);
			s_aPlayer[id].release();
			s_aPlayer[id] = null;
			s_aiState[id] = 0;
			for (int i = 0; i < s_aiPool.length; i++)
			{
				if (s_aiPool[i] == id)
				{
					s_aiPool[i] = -1;
				}
			}
		}
	}

	/**
	 * Releases all 65 slots and rewinds the pool position; recorded file names stay.
	 */
	static public void FreeAllSound()
	{
		for (int i = 0; i < s_aPlayer.length; i++)
			FreeSound(i);
		s_iPoolPos = 0;
	}

	static public boolean IsLastLoginCrash()
	{
		Log.i("Util", "IsLastLoginCrash: isCrashInLastLogin=" + MainActivity.isCrashInLastLogin);
		return MainActivity.isCrashInLastLogin;
	}

	/**
	 * SFX id n uses slot n+1, so SFX ids 0 to 63 fill slots 1 to 64 and never touch the music slot
	 * 0.
	 */
	static public void LoadSFX(String filename, int id)
	{
		LoadSound(filename, id + 1);
	}

	static public void PlaySFX(int id)
	{
		PlaySound(id + 1, 0);
	}

	/**
	 * Covers SFX ids 0 to 63, which are slots 1 to 64.
	 */
	static public void StopAllSFX()
	{
		for (int i = 0; i < 64; i++)
			StopSFX(i);
	}

	static public void StopSFX(int id)
	{
		StopSound(id + 1);
	}

	// ---------------------------------------------------
	// MUSIC

	static public void LoadMusic(String filename)
	{
		LoadSound(filename, 0);
	}

	/**
	 * Music always uses slot 0, and num_loop above 0 turns looping on.
	 */
	static public void PlayCurrentMusic(int num_loop)
	{
		Log.i("Util", "PlayCurrentMusic: num_loop" + num_loop);
		PlaySound(0, num_loop);
	}

	static public void ResumeMusic()
	{
		Log.i("Util", "ResumeMusic: s_needResumeMusic:" + s_needResumeMusic);

		// Does nothing unless PauseMusic found music playing; the looping mode it recorded is
		// passed back as 1 or 0.
		if (s_needResumeMusic)
		{
			if (s_isMusicLoop)
			{
				PlayCurrentMusic(1);
			}
			else
			{
				PlayCurrentMusic(0);
			}
		}
	}

	static public void PauseMusic()
	{
		// Both flags are read before StopCurrentMusic runs, because stopping would make
		// IsSoundPlaying return false.
		s_needResumeMusic = IsSoundPlaying(0);
		Log.i("Util", "PauseMusic: s_needResumeMusic:" + s_needResumeMusic);
		s_isMusicLoop = IsSoundLooping(0);
		Log.i("Util", "PauseMusic: s_isMusicLoop:" + s_isMusicLoop);
		StopCurrentMusic();
	}

	static public void StopCurrentMusic()
	{
		StopSound(0);
	}

	/**
	 * Reads the whole raw resource in a single read into an array sized by GetRawResourceLength,
	 * and returns null when no resource matches the name and type.
	 */
	static public byte[] GetResourceShader(String filenameWithoutExt, String filetype)
	{
		int id = MainActivity.s_Resources.getIdentifier(filenameWithoutExt, filetype, "vn.bravenor.khuvuontrenmay");
		Log.i("Util", "GetResourceShader: Load by name " + filetype + "/" + filenameWithoutExt + "   id= " + id);
		byte[] temp = null;
		if (id != 0)
		{
			temp = new byte[GetRawResourceLength(id)];
			try
			{
				InputStream ips = MainActivity.s_Resources.openRawResource(id);
				ips.read(temp);
				ips.close();
			}
			catch (Exception e)
			{
				Log.e("Util", "GetResourceShader: Can not get ID for this file: " + filetype + "/" + filenameWithoutExt);
			}
		}
		return temp;
	}

	/**
	 * Returns len bytes starting at offset from a resource that may be split into parts named
	 * name, name_1, name_2 and so on, read as one continuous stream. When offset+len fits in the
	 * first part, a single read is enough.
	 */
	static public byte[] GetRawResource(String filenameWithoutExt, String filetype, int offset, int len)
	{
		byte[] temp = null;
		int id = MainActivity.s_Resources.getIdentifier(filenameWithoutExt, filetype, "vn.bravenor.khuvuontrenmay");
		Log.i("Util", "GetRawResource: Load by name " + filetype + "/" + filenameWithoutExt + "   id= " + id + "  offset= " + offset + "  len= " + len);
		if (id != 0)
		{
			int rawLen = GetRawResourceLength(id);
			if ((offset + len) > rawLen)
			{
				Log.i("Util", "*************** Load split file ***************");
				temp = new byte[len];
				int pos = 0;

				// find the split part that contains the offset
				int fileID = 0;
				// Skips whole parts until offset lies inside the current one. Example: with parts
				// of 100 bytes, offset 150 and len 100, offset drops to 50 at part _1.
				while (offset >= rawLen)
				{
					offset -= rawLen;
					fileID++;
					rawLen = GetRawResourceLength(MainActivity.s_Resources.getIdentifier(filenameWithoutExt + "_" + fileID, filetype, "vn.bravenor.khuvuontrenmay"));
				}

				Log.i("Util", "   Start fileID = " + fileID);

				// Each pass reads what is left of the current part, because GetRawResource by id
				// clamps len to the bytes remaining. Continuing the example, 50 bytes come from
				// part _1 at offset 50; then offset resets to 0 and the last 50 bytes come from
				// part _2.
				while (len > 0)
				{
					int tempId;
					if (fileID > 0)
					{
						tempId = MainActivity.s_Resources.getIdentifier(filenameWithoutExt + "_" + fileID, filetype, "vn.bravenor.khuvuontrenmay");
					}
					else
					{
						tempId = MainActivity.s_Resources.getIdentifier(filenameWithoutExt, filetype, "vn.bravenor.khuvuontrenmay");
					}

					byte[] temp2 = GetRawResource(tempId, offset, len);
					System.arraycopy(temp2, 0, temp, pos, temp2.length);
					offset = 0;
					len -= temp2.length;
					pos += temp2.length;
					fileID++;

					Log.i("Util", "   offset = " + offset + "  len= " + len + "  fileID= " + fileID);
				}
				Log.i("Util", "*************** end  split file ***************");
			}
			else
			{
				temp = GetRawResource(id, offset, len);
			}
		}
		else
		{
			Log.e("Util", "GetRawResource: Can not get ID for this file: " + filetype + "/" + filenameWithoutExt);
		}
		return temp;
	}

	/**
	 * Clamps the request to the resource. A negative offset becomes 0, a negative or oversized len
	 * becomes the full length, and len is cut so offset+len stays within the end. Example: length
	 * 100, offset 80 and len 50 give 20 bytes. Returns null when any step throws.
	 */
	static public byte[] GetRawResource(int id, int offset, int len)
	{
		Log.i("Util", "GetRawResource: Load by ID    id= " + id + "  offset= " + offset + "  len= " + len);
		byte[] temp = null;
		try
		{
			InputStream ips = MainActivity.s_Resources.openRawResource(id);
			int rawLen = ips.available();
			if (offset < 0)
				offset = 0;
			if (len < 0 || len > rawLen)
				len = rawLen;
			// out of range
			if (offset + len > rawLen)
			{
				len = rawLen - offset;
			}
			temp = new byte[len];
			// Skip
			if (offset > 0)
				ips.skip(offset);
			ips.read(temp);
			ips.close();
		}

		catch (Exception e)
		{
			temp = null;
			Log.PrintStackTrace(e);
		}
		return temp;
	}

	/**
	 * Uses the stream's available() count as the resource size, and returns 0 if the resource
	 * cannot be opened.
	 */
	static public int GetRawResourceLength(int id)
	{
		int len = 0;
		try
		{
			InputStream ips = MainActivity.s_Resources.openRawResource(id);
			len = ips.available();
			ips.close();
		}
		catch (Exception e)
		{
			Log.PrintStackTrace(e);
		}
		return len;
	}

	static public int GetRawResourceLength(String filenameWithoutExt, String filetype)
	{
		int len = 0;
		int id = MainActivity.s_Resources.getIdentifier(filenameWithoutExt, filetype, "vn.bravenor.khuvuontrenmay");
		if (id != 0)
		{
			len = GetRawResourceLength(id);
		}
		else
		{
			Log.e("Util", "GetRawResource: Can not get ID for this file: " + filetype + "/" + filenameWithoutExt);
		}
		return len;
	}

	static public String GetAbsoluteFileDirsPath()
	{
		File file_test = MainActivity.s_Context.getFilesDir();
		String path = file_test.getAbsolutePath();
		Log.e("Util", "GetAbsoluteFileDirsPath file_test.path = " + path);
		return path;
	}

	/**
	 * Writes the first len bytes of the raw resource to the SD-card folder, joining split parts,
	 * and only when no file of that name exists there yet. Because of that check, the append-mode
	 * stream always starts on a new file.
	 */
	static public void MergeFileToSDCard(String filenameWithoutExt, String extension, int len)
	{
		// if file not found on sd card
		if (!CheckFileOnSDCard(filenameWithoutExt + "." + extension))
		{
			try
			{
				// create file
				FileOutputStream fos = new FileOutputStream("/sdcard/vng/sgmb/" + filenameWithoutExt + "." + extension, true);
				// get data from apk
				fos.write(GetRawResource(filenameWithoutExt, "raw", 0, len));
				fos.close();
			}
			catch (Exception e)
			{
				Log.PrintStackTrace(e);
			}
		}
	}

	/**
	 * Names are relative to the same SD-card folder that Init creates and LoadSound reads.
	 */
	static public boolean CheckFileOnSDCard(String filename)
	{
		File f = new File("/sdcard/vng/sgmb/" + filename);
		return f.exists();
	}

	/**
	 * Returns the HTTP status code, or -1 when any step throws. Headers come from key and value
	 * paired by index. Only status 200 reads the body into s_abHttpOutput; server errors and other
	 * codes are just logged. The connection and streams are closed after the try on both success
	 * and failure.
	 */
	static public int SendHttpRequest(String link, String[] key, String[] value, boolean usePost, byte[] postData)
	{
		int response = -1;
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try
		{
			Log.i("Util", "SendHttpRequest " + link);
			URL url = new URL(link);
			conn = (HttpURLConnection) url.openConnection();
			// Post method
			if (usePost)
			{
				conn.setRequestMethod("POST");
			}
			// Set requests properties
			if (key != null && value != null)
			{
				for (int i = 0; i < key.length; i++)
					conn.setRequestProperty(key[i], value[i]);
			}

			// Output is enabled only for POST, and a body is written only when postData is given.
			conn.setDoOutput(usePost);
			conn.setReadTimeout(15000);
			if (usePost && postData != null)
			{
				conn.setDoInput(true);
				os = conn.getOutputStream();
				os.write(postData);
			}

			response = conn.getResponseCode();
			if (response == 501 || response == 505 || response == 500 || response == 504 || response == 502)
			{
				Log.e("Util", "     ERROR: Server error [" + response + "]");
			}
			else if (response != 200)
			{
				Log.e("Util", "     ERROR: Response error [" + response + "]");
			}
			else
			{
				Log.i("Util", "     Response is OK");

				// Read data from response
				is = conn.getInputStream();
				int len = conn.getContentLength();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Without a declared Content-Length, the body is read byte by byte until the end
				// of the stream.
				if (len <= 0)
				{
					int b;
					while ((b = is.read()) != -1)
					{
						baos.write(b);
					}
				}
				else
				{
					byte[] data = new byte[len];
					// read until the declared length or the end of the stream
					int actual = 0, n;
					// With a declared length, reading stops at that length or at the end of the
					// stream, and only the bytes actually received are kept.
					while (actual < len && (n = is.read(data, actual, len - actual)) > 0)
						actual += n;
					if (actual != len)
					{
						Log.e("Util", "    WARNING: Actual length is diffirent with describing length");
					}
					baos.write(data, 0, actual);
				}
				s_abHttpOutput = baos.toByteArray();

				Log.i("Util", "     Get response done.");
				Log.i("Util", "--------------------- Resopne ---------------------");
				Log.i("Util", new String(s_abHttpOutput));
				Log.i("Util", "---------------------------------------------------");
			}
		}
		catch (Exception e)
		{
			response = -1;
			Log.PrintStackTrace(e);
		}
		try
		{
			if(conn !=null)
				conn.disconnect();
			if(is!=null)
				is.close();
			if(os!=null)
				os.close();
		}
		catch (Exception e)
		{
			Log.PrintStackTrace(e);
		}
		return response;
	}

	/**
	 * Returns 1 when the active network reports connected. It returns -1 when there is no active
	 * network, when that network is not connected, or when the check throws.
	 */
	static public int HTTPSendRequest(String url)
	{
		int result = -1;
		Log.i("Util", "--------------------- HTTPSendRequest ---------------------");
		try
		{
			ConnectivityManager connMgr = (ConnectivityManager) MainActivity.s_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected())
			{
				Log.i("Util", "--------------------- isConnected ---------------------");
				result = 1;
			}
			else
			{
				if( networkInfo == null)
				{
					Log.i("Util", "--------------------- not Connected because NULL---------------------");
				}
				Log.i("Util", "--------------------- not Connected ---------------------");
			}
		}

		catch (Exception e)
		{
			Log.e("Util", e.getMessage());
		}
		return result;
	}

	/**
	 * title and content hold code points; null or empty arrays become null strings before the
	 * dialog opens.
	 */
	static public void ShowEditTextDialog(final int title[], final int content[], final int inputMode, final int inputFlag, final int inputType, int maxLine, int tagEditbox)
	{
		String pTitle=null;
		String pContent=null;
		if(title!=null && title.length>0){
			pTitle = new String(title, 0, title.length);
		}
		if(content!=null && content.length>0)
		{
			pContent = new String(content, 0, content.length);
		}
		Log.i("DatND","ShowEditTextDialog");
		MainSurfaceView.openEditBoxDialog(pTitle, pContent, inputMode, inputFlag, inputType, maxLine, tagEditbox);
	}

	static public void ShowKeyBoard(int keyboard_type)
	{
		Log.i("ShowKeyBoard ssss","SHOW KEY BOARD");
		MainSurfaceView.openIMEKeyboard(keyboard_type);
	}
	static public void HideKeyBoard(){
		MainSurfaceView.closeIMEKeyboard();
	}
	static public void SendImageRequest(String url){
		Log.i("SendImageRequest ssss","SendImageRequest "+url);
		FbConnection.FBHTTPCLIENT.SendGetRequest(url);
	}

	static public long OS_GetTime()
	{
		return System.currentTimeMillis();
	}

	/**
	 * An interruption is caught and printed, so the sleep can end early without the caller being
	 * told.
	 */
	static public void OS_Sleep(long ms){
        try {
        	Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	static public String OS_GetDeviceName(){
		return android.os.Build.MODEL;
	}
	
	static public String GetCarrierName()
	{
		Log.i("Util", "public static String GetCarrierName()");
		return MainActivity.GetCarrierName();
	}
	
	static public void SetPhoneNumberSupport(String phone)
	{
		Log.i("Util", "public static void SetPhoneNumberSupport(String phone) = "+ phone);
		
	}
	static public void SetEmailSupport(String email)
	{
		Log.i("Util", "public static void SetEmailSupport(String email) = "+ email);
		MainActivity.EmailSupport = email;
		
	}
	
	static public String GetDistributorCode()
	{
		Log.i("Util", "public static String GetDistributorCode()");
		String result = MainActivity.GetDistributorCode();
		Log.i("Util", "public static String GetDistributorCode() result = "+ result);
		return result;
	}
	
	static public int GetNetworkType(){
		Log.i("Util", "public static int GetNetworkType()" );
		MainActivity activity = (MainActivity) MainActivity.s_Activity;
		return activity.GetNetWorkType();
	}

	/**
	 * SDK level 30, for example, gives ANDROID_30.
	 */
	static public String OS_GetFirmwareVersion()
	{
		String result ="ANDROID_";
		int SDKv = Build.VERSION.SDK_INT;
		result+= SDKv;
		return result;
	}
	static public String OS_GetDeviceID()
	{
		return MainActivity.GetActivityDeviceID();
	}
	static public String OS_GetUniqueDeviceID()
	{
		return MainActivity.GetAndroidId();
	}
	/**
	 * availMem is in bytes, and dividing by 1048576 gives whole MiB, so 1610612736 bytes gives
	 * 1536.
	 */
	static public long OS_GetNumberFreeRam()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) MainActivity.s_Context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		return mi.availMem / 1048576L;
	}
	static public boolean IsHaveAppByPackName(String pack_name)
	{
		return isPackageInstalled(pack_name, MainActivity.s_Context);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * becomes false.
	 */
	private static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		Log.i("Util.isPackageInstalled", "packagename="+packagename);
		boolean installed = false;
		try {
			pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException ex) {
			installed = false;
		}
		return installed;
	}
	
	static public void CallNotifi(String c_content, int cmd_id)
	{
		MainActivity activity = (MainActivity) MainActivity.s_Activity;
		// Any cmd_id other than 0 or 1 starts the service with no extras.
		Intent intent = new Intent(activity, NotifyService.class);
		switch (cmd_id)
		{
			// Command 0 sends the text with a Time extra of 3, and command 1 sends RQS set to
			// Stop.
			case 0:
				intent.putExtra("Content", c_content);
				intent.putExtra("Time", 3);
				break;
			case 1:
				intent.putExtra("RQS", "Stop");
				break;
		}
		activity.startService(intent);
	}

	/**
	 * Turns the arguments into strings and pairs them as key then value for a Flurry event. With
	 * an odd count the last key gets an empty value, so ("level", 5, "coins") gives level=5 and
	 * coins="". A repeated key keeps its last value.
	 */
	static public void OS_LogFurry(String event_name, Object... arguments)
	{
		final List<String> param = new ArrayList<String>();
		for (Object obj : arguments)
		{
			Log.i("OS_LogFurry", "Object " + obj);

			param.add(obj.toString());

		}
		Log.i("JAVA OS_LogFurry", "param size " + param.size());
		Log.i("JAVA OS_LogFurry", "event_name " + event_name);
		int i =0;
		Map<String, String> articleParams = new HashMap<String, String>();

		// pair up the arguments as key/value
		while(i < param.size()){
			String param1 = "";
			String param2 = "";
			if (i<param.size())
			{
				param1 = param.get(i);
				i++;
			}
			if (i<param.size()){
				param2 = param.get(i);
				i++;
			}
			Log.i("OS_LogFurry", "param 1 " + param1);
			Log.i("OS_LogFurry", "param 1 " + param2);
			articleParams.put(param1, param2);
		}
		FlurryAgent.logEvent(event_name, articleParams);
	}

	static public String OS_GetInstallReferrer()
	{
		MainActivity activity = (MainActivity) MainActivity.s_Activity;

		return activity.GetInstallReferrer();
	}

	/**
	 * Each short is a UTF-16 unit. Masking with 0xFFFF turns negative shorts back into 0 to 65535
	 * (for example, -1 becomes 65535) before the values are used as code points.
	 */
	static public void ShowEditTextBoard(int maxlength, int tagID, int typeKeyBoard, int flagMutilline, short[] text)
	{
		
		
		int[] _text_int = new int[text.length];
		for (int i = 0; i < text.length; i++) {
			_text_int[i] = text[i] & 0xFFFF;
		}
		String _text = new String(_text_int, 0, _text_int.length);

		MainActivity activity = (MainActivity) MainActivity.s_Activity;
		Log.i("ShowEditTextBoard", "_text " + _text);
		
		activity.ShowEditTextBoard(maxlength, tagID,	typeKeyBoard, flagMutilline, _text);
	}

	/**
	 * Returns null for empty text; otherwise each char is cast to short, which is the reverse of
	 * the masking in ShowEditTextBoard.
	 */
	static public short[] GetTextEditBoxByID(int tagID)
	{
		MainActivity activity = (MainActivity) MainActivity.s_Activity;
		
		String str = activity.getEditTextByID(tagID);	
		Log.i("GetTextEditBoxByID str=%s", str);
		short [] data = null;
		if (str.length()>0) {
			data = new short[str.length()];

			for (int i = 0; i < str.length(); i++)
				data[i] = (short) str.charAt(i);
		}
		
		return data;
	}

	static public void RemoveEditTextByID(int tagID)
	{
		Log.i("RemoveEditTextByID", "tagID " + tagID);
		
		MainActivity activity = (MainActivity) MainActivity.s_Activity;
		activity.RemoveEditTextByID(tagID);
	}
	
	/**
	 * Both short arrays are converted the same way as ShowEditTextBoard's text, and role and level
	 * are passed on as decimal strings.
	 */
	static public void SendMailSupport(short[] contentRequest, int PlayerRole,int IdentifyType, String IdentifyAccount, int PlayerLevel,short[]  contentPhone,String PlayerServer)
	{
		MainActivity activity = (MainActivity) MainActivity.s_Activity;
		
		int [] contentRequest_int = new int[contentRequest.length];
		for (int i = 0; i < contentRequest_int.length; i++) {
			contentRequest_int[i] = contentRequest[i] & 0xFFFF;
		}
		String RequestContent = new String(contentRequest_int, 0, contentRequest_int.length);
		
		int [] contentPhone_int = new int[contentPhone.length];
		for (int i = 0; i < contentPhone.length; i++) {
			contentPhone_int[i] = contentPhone[i] & 0xFFFF;
		}
		String Telephone = new String(contentPhone_int, 0, contentPhone_int.length);
		
		activity.SendSupportCS(""+PlayerRole, ""+PlayerLevel, Telephone, IdentifyType, IdentifyAccount, RequestContent, PlayerServer);

	}
	
	
	static public String GetCSRequestID()
	{
		MainActivity activity = (MainActivity) MainActivity.s_Activity;
		return activity.GetCSRequestID();
	}
	
	static public void CallAppCs(int PlayerRole,int PlayerLevel,String PlayerServer)
	{
		MainActivity activity = (MainActivity) MainActivity.s_Activity;
		activity.CallAppCs(PlayerRole, PlayerLevel, PlayerServer);
	}
	
	static public void ShowWebView(String url_web)
	{
		MainActivity activity = (MainActivity) MainActivity.s_Activity;
		activity.ShowWebView(url_web);
	}
	
	static public void CopyToClipboard(String text)
	{
		Util_CopyToClipboard(text);
	}
	
	static public void CopyToClipboardUniChar(short[] text_copy)
	{
		// Same unsigned conversion as ShowEditTextBoard, so negative shorts map back to chars
		// 32768 to 65535.
		int [] text_int = new int[text_copy.length];
		for (int i = 0; i < text_copy.length; i++) {
			text_int[i] = text_copy[i] & 0xFFFF;
		}
		String text = new String(text_int, 0, text_copy.length);
		Util_CopyToClipboard(text);
	}
	
	/**
	 * The clipboard is set on the UI thread, and the text is stored under the label text.
	 */
	static public void Util_CopyToClipboard(final String text)
	{
		MainActivity.s_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ClipboardManager clipboard = (ClipboardManager) MainActivity.s_Activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
			}
		});
	}

	    /**
	     * Splits on & and then on =. A parameter with no = gets an empty value; one with more than
	     * one =, or one that fails to decode, is skipped. Example: a=1&b&c=x%20y gives a=1, b=""
	     * and c="x y". A null string gives an empty bundle.
	     */
	    public static Bundle decodeUrl(String s) {
	        Bundle params = new Bundle();
	        if (s != null) {
	        	Log.e("SDK", s);
	        }
	        else
	        {
	        	Log.e("SDK", "URL NULL");
	        }
	        if (s != null) {
	            String array[] = s.split("&");
	            for (String parameter : array) {
	                String v[] = parameter.split("=");
	                try {
	                	if( v.length == 2 )
	                    params.putString(URLDecoder.decode(v[0],UTF8), URLDecoder.decode(v[1],UTF8));
	                	else if( v.length == 1 )
	                		 params.putString(URLDecoder.decode(v[0],UTF8), "");
	                } catch (UnsupportedEncodingException | IllegalArgumentException e) {

	                }
	            }
	        }
	        return params;
	    }
	 
	    /**
	     * Query parameters are decoded first and fragment parameters are added after them, so a
	     * fragment key replaces the same query key: ?x=1#x=2 gives x=2. A malformed URL gives an
	     * empty bundle.
	     */
	    public static Bundle parseUrl(String url) {
	        Bundle bundle = null;
	        try {
				URL u = new URL(url);
				bundle = decodeUrl(u.getQuery());
	        	bundle.putAll(decodeUrl(u.getRef()));
	        } catch (MalformedURLException e) {
	        	bundle = new Bundle();
	        }
	        return bundle;
	    }

	static public void ShowFBUIview(String url)
	{
		MainActivity activity = (MainActivity) MainActivity.s_Activity;
		activity.ShowFBUIView(url);
	}
	
	/**
	 * Returns 1 only when the device has the telephony feature and getCarrierName is non-empty;
	 * otherwise 0.
	 */
	static public int isDeviceCanSendSMS()
	{
		int result = 0;
		int hasTelephony = 0;
		if (MainActivity.s_Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
			hasTelephony = 1;
		// needs telephony and a carrier name
		if (hasTelephony == 1) {
			if (getCarrierName().length() > 0) {
				result = 1;
			}
		}

		return result;

	}

	/**
	 * Returns the network operator name, or an empty string when the name is null or the lookup
	 * throws.
	 */
	static public String getCarrierName() {
		String result = "";
		try {
			TelephonyManager manager = (TelephonyManager) MainActivity.s_Context.getSystemService(Context.TELEPHONY_SERVICE);

			result = manager.getNetworkOperatorName();
			if (result == null)
				result = "";
		} catch (Exception er) {
			result = "";

			Log.e("VNG", "GetCarrierName Exception !!" + er.getMessage());
			er.printStackTrace();
		}

		return result;
	}
}
