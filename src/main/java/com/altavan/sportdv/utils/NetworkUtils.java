/*
 * Turns network-layer throwables into user-facing text from string resources, formats the Wi-Fi
 * IPv4 address, and checks internet reachability. getErrorMessage classifies by exception type and
 * hands HTTP errors to getHttpErrorMessage, which maps a few status codes to messages.
 * checkInternetConnection wraps a DNS-based probe in a Completable that runs on the io scheduler
 * and fails after five seconds.
 */
package com.altavan.sportdv.utils;

import android.content.Context;
import android.net.ParseException;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.altavan.commlib.R;
import com.altavan.sportdv.SportApplication;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import retrofit2.HttpException;

public class NetworkUtils {


    /**
     * Only 500, 404, 403 and 307 get localized text; any other code, such as 401, falls through to
     * the exception's own message.
     */
    public static String getHttpErrorMessage(HttpException e) {
        if (e.code() == 500) {
            return SportApplication.getInstance().getString(R.string.server_error);
        } else if (e.code() == 404) {
            return SportApplication.getInstance().getString(R.string.request_address_not_exist);
        } else if (e.code() == 403) {
            return SportApplication.getInstance().getString(R.string.request_sever_refuse);
        } else if (e.code() == 307) {
            return SportApplication.getInstance().getString(R.string.request_redirect_other_address);
        } else {
            return e.message();
        }
    }

    /**
     * Order matters: every instanceof check runs before the cause fallback, so a typed exception
     * gets its resource text even when it wraps a cause.
     */
    public static String getErrorMessage(Throwable e) {
        if (e instanceof UnknownHostException) {
            return SportApplication.getInstance().getString(R.string.not_network);
        } else if (e instanceof SocketTimeoutException) {
            return SportApplication.getInstance().getString(R.string.network_socket_time_out);
        } else if (e instanceof HttpException) {
            return getHttpErrorMessage((HttpException)e);
        } else if (e instanceof JsonParseException || e instanceof ParseException || e instanceof JSONException) {
            return SportApplication.getInstance().getString(R.string.data_parsing_error);
        } else if (e instanceof ConnectException) {
            return SportApplication.getInstance().getString(R.string.conect_fail);
        } else if (e.getCause() != null) {
            return e.getCause().getLocalizedMessage();
        } else {
            // With no cause and a null or empty message, the class name is returned, so this
            // branch never yields an empty string.
            String message = e.getLocalizedMessage();
            return TextUtils.isEmpty(message) ? e
                    .getClass()
                    .getName() : message;
        }
    }

    public static String getWifiIpAddress(final Context context) {
        WifiManager wifiManager = (WifiManager)context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo()
                .getIpAddress();
        return intToIpString(ipAddress);
    }

    /**
     * The int holds the first octet in its lowest byte, so octets are read from successive 8-bit
     * unsigned shifts; for example 0x0100A8C0 gives 192.168.0.1.
     */
    public static String intToIpString(final int ipInt) {
        return (ipInt & 0xFF) + "." + ((ipInt >>> 8) & 0xFF) + "." + ((ipInt >>> 16) & 0xFF)
               + "." + ((ipInt >>> 24) & 0xFF);
    }

    public static boolean isNetworkAvailable(Context context){
        return com.blankj.utilcode.util.NetworkUtils.isAvailable();
    }

    /**
     * The probe runs on Schedulers.io when subscribed; if it neither completes nor fails within 5
     * seconds, the timeout operator signals a TimeoutException instead.
     */
    public static Completable checkInternetConnection(Context context) {
          return Completable.create(new CompletableOnSubscribe() {
              @Override
              public void subscribe(CompletableEmitter emitter) throws Exception {
                  if (com.blankj.utilcode.util.NetworkUtils.isAvailableByDns()) {
                      emitter.onComplete();
                  } else {
                      // Avoids delivering an error to a subscriber that has already disposed, for
                      // example after the 5-second timeout has fired.
                      if (!emitter.isDisposed()) {
                          emitter.onError(new Throwable("No Connect Internet"));
                      }
                  }
              }
          }).subscribeOn(Schedulers.io()).timeout(5, TimeUnit.SECONDS);
    }
}
