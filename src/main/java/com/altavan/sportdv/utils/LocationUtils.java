/*
 * Starts and stops location updates through static shared state and looks up an address for
 * coordinates. startLocation saves the caller's listener in a static field and reports the last
 * known fix at once. It then registers one shared MyLocationListener, which forwards each update
 * to whichever listener is saved at that moment. stopLocation unregisters the forwarder and clears
 * all three fields. Only one caller is served at a time: a later start replaces the earlier
 * listener.
 */
package com.altavan.sportdv.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.altavan.commlib.utils.LanguageUtils;

import java.io.IOException;
import java.util.List;

public final class LocationUtils {

    public static LocationManager locationManager;
    public static MyLocationListener locationListener;
    public static OnLocationChangeListener listener;

    public static OnLocationChangeListener getListener() {
        return listener;
    }

    /**
     * Checks only the GPS provider through the application context, whether or not updates are
     * running.
     */
    public static boolean isGpsEnabled() {
        LocationManager lm =
                (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"/>
     *
     * @param minTime     最小时间间隔
     * @param minDistance 最小距离间隔
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean startLocation(Context context, long minTime, long minDistance, OnLocationChangeListener listener) {
        // False for a null listener or when both the network and GPS providers are off. Updates
        // come from the network provider when it is on, otherwise from GPS.
        if (listener == null) return false;
        locationManager = ((LocationManager) (context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)));
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        }
        // Saved before registration, so the forwarder already has a target when the first update
        // arrives.
        LocationUtils.listener = listener;
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        // Any cached fix from the chosen provider reaches onLastKnownLocation synchronously,
        // before this method returns.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) listener.onLastKnownLocation(location);
        // Reused across calls until stopLocation clears it, so a second start without a stop
        // registers the same forwarder again.
        if (locationListener == null) locationListener = new MyLocationListener();
        if (locationManager != null) {
            locationManager.requestLocationUpdates(
                    provider,
                    minTime,
                    minDistance,
                    locationListener);
            return true;
        }
        return false;
    }

    public interface OnLocationChangeListener {
        void onLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }

    /**
     * Forwards fixes and status changes to the listener saved at call time and drops them when
     * none is saved; provider on and off events are ignored.
     */
    public static class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (getListener() != null) {
                getListener().onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (getListener() != null) {
                getListener().onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Removes updates before nulling the forwarder, because removeUpdates needs the same instance
     * that was registered.
     */
    public static void stopLocation() {
        if (locationManager != null) {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
                locationListener = null;
            }
            locationManager = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Blocking reverse-geocode lookup in the current app language that asks for at most one
     * result. Returns that address, or null when none comes back or the lookup throws IOException.
     */
    public static Address getAddress(double latitude, double longitude) {
        Geocoder coder = new Geocoder(Utils.getApp(), LanguageUtils.getCurrentLocale());
        List<Address> addresses = null;
        try {
            addresses = coder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) return addresses.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
