/*
 * Collects custom events through a singleton that validates each event, builds its JSON form and
 * then routes it by state. In caching state h, events wait in a queue of at most 1000 entries. In
 * state j they go to the z3 monitor when its c method accepts the event name, and in state i they
 * are dropped. Each call made while caching runs a(), which enables the monitor when
 * ReporterMachine.a_4.l() is true and the "custom_event" plugin is a z3, and disables it otherwise
 * or once caching has lasted 30 minutes. Enabling flushes the queue into the monitor, and
 * disabling clears it.
 */
package com.tencent.bugly.proguard;

import android.text.TextUtils;

import com.tencent.rmonitor.base.plugin.monitor.QAPMMonitorPlugin;
import com.tencent.rmonitor.base.reporter.ReporterMachine;
import com.tencent.rmonitor.common.logger.Logger;
import com.tencent.rmonitor.manager.RMonitorLauncher;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class a4
{
	/**
	 * 30 * 60 * 1000 = 1800000 ms, measured from field b, the time of the first state check.
	 */
	public static final long g = 1800000L;// 缓存最长为30分钟
	/**
	 * Upper bound on events held in the queue while the state is still h; once the queue is full,
	 * new events are dropped.
	 */
	public static final int f = 1000;
	public static final int h = 0;  // 正在缓存中（初始化阶段）
	public static final int i = 1; // 自定义事件监控已关闭
	public static final int j = 2;  // 自定义事件监控已开启

	public static final String e = "RMonitor_CustomEvent";

	/**
	 * Double-checked locking on the volatile field k, so only one instance is ever created.
	 */
	public static a4 c()
	{
		if (k == null)
		{
			synchronized (a4.class)
			{
				if (k == null)
				{
					k = new a4();
				}
			}
		}
		return k;
	}

	/**
	 * Checks run in order: name, metrics, dimensions. The first failure returns null, and only a
	 * fully valid event is turned into JSON.
	 */
	public final JSONObject a(long eventTime, String event_name, Map<String, Double> metrics, Map<String, String> dimension)
	{
		// 合法性校验
		if (TextUtils.isEmpty(event_name) || event_name.length() > 64)
		{
			Logger.a.d(e, String.format("event_name{%s} is invalid", event_name));
			return null;
		}
		if (!b(metrics))
		{
			return null;
		}
		if (!a(dimension))
		{
			return null;
		}
		return c(eventTime, event_name, metrics, dimension);
	}

	/**
	 * Limit on the number of dimensions, read from the monitor's config; it is 50 while no monitor
	 * or config is present.
	 */
	public int d()
	{
		z3 monitor = this.d;
		if (monitor != null)
		{
			y3 cfg = monitor.d();
			if (cfg != null)
			{
				return cfg.e();
			}
		}
		return 50;
	}

	/**
	 * Limit on the number of metrics, with the same fallback of 50 as the dimension limit.
	 */
	public int e()
	{
		z3 monitor = this.d;
		if (monitor != null)
		{
			y3 cfg = monitor.d();
			if (cfg != null)
			{
				return cfg.f();
			}
		}
		return 50;
	}

	/**
	 * Returns true only when the event was handed to the monitor or queued. A disabled state
	 * rejects the event before any validation is done.
	 */
	public boolean b(long eventTime, String event_name, Map<String, Double> metrics, Map<String, String> dimension)
	{
		if (i == c)
		{
			return false;
		}
		JSONObject newEvent = a(eventTime, event_name, metrics, dimension);
		if (newEvent == null)
		{
			return false;
		}
		// While still caching, the state is first resolved, so the event may be routed under the
		// new state.
		if (c == h)
		{
			a();
		}
		boolean isAppended = a(event_name, newEvent);
		if (isAppended)
		{
			Logger.a.d(e, String.format("event_name{%s} is appended/cached.", event_name));
		}
		else
		{
			Logger.a.d(e, String.format("event_name{%s} is discarded.", event_name));
		}
		return isAppended;
	}

	public final void a()
	{
		if (ReporterMachine.a_4.l())
		{
			QAPMMonitorPlugin plugin = RMonitorLauncher.a.f("custom_event", false);
			if (plugin instanceof z3)
			{
				a((z3)plugin, true);
			}
			else
			{
				a(null, false);
			}
		}
		else
		{
			// b records when caching began. Math.abs means a clock change in either direction of
			// more than 30 minutes also ends caching, e.g. b = 0 + t, then a call at t + 1800001
			// ms disables the monitor.
			if (b == 0L)
			{
				b = System.currentTimeMillis();
			}
			if (Math.abs(System.currentTimeMillis() - b) > g)
			{
				a(null, false);
			}
		}
	}

	/**
	 * The state is read once into a local, so one call follows a single branch even if the state
	 * changes while it runs.
	 */
	public final boolean a(String event_name, JSONObject event)
	{
		boolean ret = false;
		int state = c;
		if (j == state)
		{
			z3 monitor = d;
			if (monitor != null && monitor.c(event_name))
			{
				monitor.a(event);
				ret = true;
			}
		}
		else if (i == state)
		{
			b();
		}
		else
		{
			boolean stateChanged = false;
			try
			{
				// The state is checked again under the same lock that a(z3, boolean) holds while
				// it changes the state. So an event is never queued after enabling or disabling,
				// when no flush or clear would reach it.
				synchronized (a)
				{
					if (c != h)
					{
						stateChanged = true;
					}
					else if (a.size() < f)
					{
						ret = a.offer(event);
					}
				}
			}
			catch (Throwable e)
			{

			}
			// The state left h during the call, so the method runs once more to route the event
			// under the new state.
			if (stateChanged)
			{
				return a(event_name, event);
			}
		}
		return ret;
	}

	/**
	 * Drains the queue into the monitor. Queued events whose name the monitor's c method rejects
	 * are dropped, and nothing is drained while no monitor is set.
	 */
	public final void f()
	{
		z3 monitor = d;
		if (monitor != null)
		{
			try
			{
				while (!a.isEmpty())
				{
					JSONObject cachedEvent = a.poll();
					String event_name = cachedEvent.optString("event_name");
					if (monitor.c(event_name))
					{
						monitor.a(cachedEvent);
					}
				}
			}
			catch (Throwable e)
			{

			}
		}
	}

	/**
	 * Empties the queue of cached events; errors are ignored.
	 */
	public final void b()
	{
		try
		{
			if (a.size() > 0)
			{
				a.clear();
			}
		}
		catch (Throwable e)
		{

		}
	}

	/**
	 * event =
	 * {
	 *      "event_name": "custom_event_name",
	 *      "event_time_in_ms": 1680406712000,
	 *      "metrics": { "metric_name": 1, "xxx": 1.05}, // 自定义指标名，可选
	 *      "dimensions": { "key1": "value1", "key2": "value2"} // 自定义维度，可选
	 * }
	 */
	public JSONObject c(long eventTime, String eventName, Map<String, Double> metrics, Map<String, String> dimension)
	{
		// If a put fails, the exception is swallowed and the object built so far is returned. A
		// null metrics or dimension map leaves that key out of the JSON.
		JSONObject jsonObject = null;
		try
		{
			jsonObject = new JSONObject();
			jsonObject.put("event_name", eventName);
			jsonObject.put("event_time_in_ms", eventTime);

			if (metrics != null)
			{
				JSONObject metricJson = new JSONObject();
				for (Map.Entry<String, Double> metricEntry : metrics.entrySet())
				{
					String k = metricEntry.getKey();
					Double v = metricEntry.getValue();
					metricJson.put(k, v);
				}
				jsonObject.put("metrics", metricJson);
			}
			if (dimension != null)
			{
				JSONObject dimensionJson = new JSONObject();
				for (Map.Entry<String, String> dimensionEntry : dimension.entrySet())
				{
					String k = dimensionEntry.getKey();
					String v = dimensionEntry.getValue();
					dimensionJson.put(k, v);
				}
				jsonObject.put("dimensions", dimensionJson);
			}
		}
		catch (Throwable e)
		{

		}
		return jsonObject;
	}

	/*
	2. metrics：
		2.1 【可选】可以不上报metrics字段。
		2.2 单个事件上报的自定义指标个数不能超过配置的上限（默认 50 个）。
		2.3 每个自定义指标的key名不能为空，长度不超过 64字符。
		2.4 每个自定义指标的value值不能为null，也不能是NaN或inf等非有效值。
	*/
	public boolean b(Map<String, Double> metrics)
	{
		// A null map counts as valid, since metrics are optional.
		if (metrics == null)
		{
			return true;
		}
		// Example: with the default limit of 50, a map of 51 metrics is rejected before any key is
		// looked at.
		if (metrics.size() > e())
		{
			Logger.a.d(e, String.format("size of metrics is over limit {%d}", metrics.size()));
			return false;
		}
		for (Map.Entry<String, Double> metricEntry : metrics.entrySet())
		{
			String k = metricEntry.getKey();
			// A key must have 1 to 64 characters, and its value must be a non-null, finite number.
			if (!TextUtils.isEmpty(k) && k.length() <= 64)
			{
				Double v = metricEntry.getValue();
				if (v == null)
				{
					Logger.a.d(e, String.format("value of key{%s} is null", k));
					return false;
				}
				if (v.isInfinite() || v.isNaN())
				{
					Logger.a.d(e, String.format("value of key{%s} is invalid", k));
					return false;
				}
			}
			else
			{
				Logger.a.d(e, String.format("key{%s} is invalid", k));
				return false;
			}
		}
		return true;
	}

	/*
	3. dimension：
		3.1 【可选】单个事件上报的自定义维度个数不能超过配置的上限（默认 50 个）。
		3.2 每个自定义维度的键 key 不能为空，长度不超过 64字符。
		3.3 每个自定义纬度的键值value不能为空，长度不超过 256字符。
	*/
	public boolean a(Map<String, String> dimensions)
	{
		// A null map is valid. Otherwise each key must have 1 to 64 characters and each value 1 to
		// 256.
		if (dimensions == null)
		{
			return true;
		}
		if (dimensions.size() > d())
		{
			Logger.a.d(e, String.format("size of dimensions is over limit {%d}", dimensions.size()));
			return false;
		}

		for (Map.Entry<String, String> dimensionEntry : dimensions.entrySet())
		{
			String k = dimensionEntry.getKey();
			if (!TextUtils.isEmpty(k) && k.length() <= 64)
			{
				String v = dimensionEntry.getValue();
				if (TextUtils.isEmpty(v) || v.length() > 256)
				{
					Logger.a.d(e, String.format("value{%s} of key{%s} is invalid", v, k));
					return false;
				}
			}
			else
			{
				Logger.a.d(e, String.format("key{%s} is invalid", k));
				return false;
			}
		}
		return true;
	}

	/**
	 * Monitor and state are set together under the queue's lock. The flush or clear runs after the
	 * lock is released, while new events already take the new path.
	 */
	public void a(z3 monitor, boolean isEnabled)
	{
		if (isEnabled)
		{
			synchronized (a)
			{
				this.d = monitor;
				this.c = j;
			}
			f();
			Logger.a.d(e, "custom event monitor is enabled.");
		}
		else
		{
			synchronized (a)
			{
				this.d = null;
				this.c = i;
			}
			b();
			Logger.a.d(e, "custom event monitor is disabled.");
		}
		Logger.a.d(e, String.format("custom event monitor's state is %d", c));
	}

	/**
	 * Singleton instance, created by c().
	 */
	public static volatile a4 k = null;

	/**
	 * Events cached while the state is h; it also serves as the lock object for state changes.
	 */
	public final ConcurrentLinkedQueue<JSONObject> a = new ConcurrentLinkedQueue<>();
	/**
	 * Monitor that receives events; it is non-null only in the enabled state.
	 */
	public volatile z3 d = null;
	/**
	 * Routing state; it starts as h (caching) and becomes i or j once a(z3, boolean) runs.
	 */
	public volatile int c = h;

	/**
	 * Time in ms when caching started; 0 means no state check has run yet.
	 */
	public long b = 0L;
}
