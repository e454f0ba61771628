/*
 * Keeps one lazily created shared OkHttp builder and prepares builders for network monitoring:
 * configBuilder passes BuglyListenerFactory.getInstance() to the builder's i method and then puts
 * the z1.a interceptor at the front of the list returned by P(). createClient applies this to a
 * copy of an existing client's builder, or to the shared builder when the client is null, and
 * builds the result.
 */
package com.tencent.bugly.network;

import com.tencent.bugly.proguard.z1;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.OkHttpClient.Builder;

public class ClientBuilder
{
	public static volatile Builder a;
	
	public static Builder a()
	{
		// Double-checked locking on the volatile field, so concurrent first calls still create
		// only one shared builder.
		if(null == a)
		{
			synchronized (ClientBuilder.class)
			{
				if(null == a)
				{
					a = new Builder();
				}
			}
		}
		return a;
	}
	
	public static Builder configBuilder(Builder builder)
	{
		Builder targetBuilder = null != builder ? builder : a();
		
		try
		{
			targetBuilder.i(BuglyListenerFactory.getInstance());
			a(targetBuilder);
		}
		catch(Throwable exception)
		{
		}
		return targetBuilder;
	}
	
	public static OkHttpClient createClient(OkHttpClient client)
	{
		Builder builder = configBuilder(null == client ? null : client.newBuilder());
		return builder.build();
	}
	
	public static void a(Builder builder)
	{
		List<Interceptor> interceptors = builder.P();
		
		// 拦截器存在不处理
		if(null != interceptors)
		{
			for(Interceptor interceptor : interceptors)
			{
				// Any z1 instance already in the list stops the method, so calling configBuilder
				// again on the same builder, such as the shared one, never adds a second copy.
				if(interceptor instanceof z1)
				{
					return;
				}
			}
		}
		
		if(null != interceptors)
		{
			interceptors.add(0, z1.a);
		}
	}
	
}
