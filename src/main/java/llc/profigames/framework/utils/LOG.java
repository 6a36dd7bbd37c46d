package llc.profigames.framework.utils;

import android.util.Log;

/**
 * Writes each line to logcat and, through the engine, to its log file. The levels are logcat's
 * priorities, FATAL being ASSERT.
 */
public class LOG
{
	public static final int INFO = Log.INFO;
	public static final int WARN = Log.WARN;
	public static final int ERROR = Log.ERROR;
	public static final int FATAL = Log.ASSERT;

	private static final String TAG = "SQ";

	public static void INFO(String what)
	{
		WRITE(INFO, what);
	}

	public static void WARN(String what)
	{
		WRITE(WARN, what);
	}

	public static void ERROR(String what)
	{
		WRITE(ERROR, what);
	}

	public static void FATAL(String what)
	{
		WRITE(FATAL, what);
	}

	/**
	 * Logs FATAL when the condition is false.
	 */
	public static void CHECK(boolean what, String text)
	{
		if(!what)
		{
			WRITE(FATAL, text);
		}
	}

	public static void WRITE(int level, String what)
	{
		Log.println(level, TAG, what);
		nativeWrite(level, what);
	}

	private static native void nativeWrite(int level, String what);

	public static native void nativeSetLogDirectoryPath(String path);
	public static native void nativeCreateLogFile();
	public static native void nativeFlushLogFile();
}
