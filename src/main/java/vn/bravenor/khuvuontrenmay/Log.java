/*
 * Static wrappers over android.util.Log, gated by the public flag s_isLogEnabled, which any code
 * may change at runtime.
 */
package vn.bravenor.khuvuontrenmay;

/**
 * The game's log: hands each line on to android.util.Log. r is the one that always prints, the
 * others only while logging is on.
 */
public class Log
{
	public static boolean s_isLogEnabled = true;

	public static void i(String tag, String msg)
	{
		if (s_isLogEnabled)
			android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg)
	{
		if (s_isLogEnabled)
			android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		if (s_isLogEnabled)
			android.util.Log.e(tag, msg);
	}

	/**
	 * Writes at info level regardless of s_isLogEnabled.
	 */
	public static void r(String tag, String msg)
	{
		android.util.Log.i(tag, msg);
	}

	/**
	 * Also ignores s_isLogEnabled, and logs the full stack trace at error level under the tag
	 * "Exception".
	 */
	public static void PrintStackTrace(Exception e)
	{
		android.util.Log.e("Exception", android.util.Log.getStackTraceString(e));
	}
}
