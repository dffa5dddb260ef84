package com.net.number.log;

/**
 * Log levels of the transport. The callers build their messages and drop them, so nothing is
 * written.
 */
public final class NetLog
{
	public static void debug()
	{
	}

	public static void info()
	{
	}

	public static void warn()
	{
	}

	public static void error()
	{
	}
}
