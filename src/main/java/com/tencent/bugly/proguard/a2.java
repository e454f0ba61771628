/*
 * Thin logging front end: every method turns a null tag into "" and a null message into "null",
 * reads rc.a_4 without using the value, and passes a one-letter level (D, E, I, V or W) with tag
 * and message to eb.c. The Throwable overload passes "E", the tag and the throwable to eb.a and
 * does not pass the message on, and a(int) forwards its number to eb.a.
 */
package com.tencent.bugly.proguard;

public class a2
{
	public static void a(String tag, String log)
	{
		tag = null == tag ? "" : tag;
		log = null == log ? "null" : log;
		String unused = rc.a_4;
		eb.c("D", tag, log);
	}
	
	public static void b(String tag, String log)
	{
		tag = null == tag ? "" : tag;
		log = null == log ? "null" : log;
		String unused = rc.a_4;
		eb.c("E", tag, log);
	}
	
	public static void c(String tag, String log)
	{
		tag = null == tag ? "" : tag;
		log = null == log ? "null" : log;
		String unused = rc.a_4;
		eb.c("I", tag, log);
	}
	
	public static void d(String tag, String log)
	{
		tag = null == tag ? "" : tag;
		log = null == log ? "null" : log;
		String unused = rc.a_4;
		eb.c("V", tag, log);
	}
	
	public static void e(String tag, String log)
	{
		tag = null == tag ? "" : tag;
		log = null == log ? "null" : log;
		String unused = rc.a_4;
		eb.c("W", tag, log);
	}
	
	public static void a(String tag, String log, Throwable throwable)
	{
		tag = null == tag ? "" : tag;
		String unused = rc.a_4;
		eb.a("E", tag, throwable);
	}

    public static void a(int varNmae)
    {
        eb.a(varNmae);
    }
}
