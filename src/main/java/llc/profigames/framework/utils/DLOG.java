/*
 * Debug-only logging on top of LOG. Each method asks nativeLogDebug at call time and forwards to
 * LOG.WRITE only when it returns true. The _IF forms also require their condition to be true, and
 * CHECK writes a FATAL entry when its condition is false.
 */
package llc.profigames.framework.utils;

public class DLOG extends LOG
{
	public static void INFO(String what)
	{
		WRITE(LOG.INFO, what);
	}

	public static void INFO_IF(boolean what, String text)
	{
		DLOG_IF(LOG.INFO, what, text);
	}

	public static void WARN(String what)
	{
		WRITE(LOG.WARN, what);
	}
	
	public static void WARN_IF(boolean what, String text)
	{
		DLOG_IF(LOG.WARN, what, text);
	}	
	
	public static void ERROR(String what)
	{
		WRITE(LOG.ERROR, what);
	}
	
	public static void ERROR_IF(boolean what, String text)
	{
		DLOG_IF(LOG.ERROR, what, text);
	}	
	
	public static void FATAL(String what)
	{
		WRITE(LOG.FATAL, what);
	}
	
	public static void FATAL_IF(boolean what, String text)
	{
		DLOG_IF(LOG.FATAL, what, text);
	}
	
	/**
	 * The condition is inverted, so CHECK(x > 0, text) logs only when x > 0 is false.
	 */
	public static void CHECK(boolean what, String text)
	{
		DLOG_IF(LOG.FATAL, !what, text);
	}
	
	public static void WRITE(int level, String what)
	{
		if(nativeLogDebug())
		{
			LOG.WRITE(level, what);
		}
	}	
	
	protected static void DLOG_IF(int level, boolean condition, String what)
	{
		if(nativeLogDebug() && condition)
		{
			LOG.WRITE(level, what);
		}
	}
	
	private static native boolean nativeLogDebug();		
}
