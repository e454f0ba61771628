package com.tencent.bugly.pro.common;

public final class R
{
	private R()
	{}
	
	public final static class array
	{
		private array()
		{}
		
        public static int rmonitor_app_launch_monitor_activity_before_landing = 0x7f03001b;

        public static int rmonitor_app_launch_monitor_landing_activity = 0x7f03001c;
	}
	
	public final static class raw
	{
		private raw()
		{}
		public static int public_key = 0x7f110009;
	}
}
