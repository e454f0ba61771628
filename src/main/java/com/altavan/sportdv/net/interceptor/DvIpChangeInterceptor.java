/*
 * Sends each outgoing request to the phone's current Wi-Fi gateway, keeping the original path and
 * query, and then passes the request down the chain.
 */
package com.altavan.sportdv.net.interceptor;

import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.utils.WifiUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 在请求发出前，若请求的主机与当前连接相机的IP不一致，则将请求的scheme、host、port替换为当前相机的地址。
 */
public class DvIpChangeInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        HttpUrl oldUrl = request.url();
        LogUtil.logVerbose("开始请求到连接相机IP: " + oldUrl);
        String newIpUrl = "http://" + WifiUtils.getGatewayAddress(SportApplication.getInstance());
        LogUtil.logVerbose("现获取到连接相机IP: " + newIpUrl);
        // parse returns null for text that is not a valid URL, and in that case the request goes
        // out unchanged.
        HttpUrl newUrl = HttpUrl.parse(newIpUrl);
        // Only the hosts are compared. When the gateway text has no port, port() gives the
        // scheme's default, 80 for http, so a request to another host on port 8082 is rewritten to
        // port 80.
        if (newUrl != null && !oldUrl.host().equals(newUrl.host())) {
            HttpUrl replacedUrl = oldUrl.newBuilder()
                    .scheme(newUrl.scheme())
                    .host(newUrl.host())
                    .port(newUrl.port())
                    .build();
            request = request.newBuilder().url(replacedUrl).build();
            LogUtil.logVerbose("初始化跟连接不一致，开始替换: " + "新的ip=" + newIpUrl + "旧的IP：" + oldUrl);
        }
        return chain.proceed(request);
    }
}
