/*
 * Reads and sets camera properties with one request per call over the transport given at
 * construction, so nothing is cached and every getter asks the camera again. The five private
 * helpers build the request from a key passed through ICatchLink.enc. Numeric ids and named keys
 * such as "videoSize" share the same prop, sprop, set, values and svalues requests, so each public
 * method only picks its key and helper. getCurrentStreamingInfo gives null for a null or empty
 * reply and otherwise appends ",0" before parsing.
 */
package com.evsalor.control.customer;

import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchLink;

import java.util.List;

/**
 * Stand-in for the action-camera SDK's ICatchCameraProperty (the vendor SDK is not served): camera properties, by id or by name,
 * read from and set on the camera.
 */
public class ICatchCameraProperty {
    private final ICatchITransport transport;

    ICatchCameraProperty(ICatchITransport transport) {
        this.transport = transport;
    }

    private int get(Object key) {
        return ICatchLink.getInt(transport, "prop?key=" + ICatchLink.enc(key));
    }

    private String getString(Object key) {
        return ICatchLink.get(transport, "sprop?key=" + ICatchLink.enc(key));
    }

    private boolean set(Object key, Object value) {
        return ICatchLink.getBool(transport, "set?key=" + ICatchLink.enc(key) + "&v=" + ICatchLink.enc(value));
    }

    private List<Integer> values(Object key) {
        return ICatchLink.getInts(transport, "values?key=" + ICatchLink.enc(key));
    }

    private List<String> stringValues(Object key) {
        return ICatchLink.getLines(transport, "svalues?key=" + ICatchLink.enc(key));
    }

    public List<Integer> getSupportedProperties() {
        return ICatchLink.getInts(transport, "supported");
    }

    public int getCurrentPropertyValue(int id) {
        return get(id);
    }

    public boolean setPropertyValue(int id, int value) {
        return set(id, value);
    }

    public List<Integer> getSupportedPropertyValues(int id) {
        return values(id);
    }

    public String getCurrentStringPropertyValue(int id) {
        return getString(id);
    }

    public boolean setStringPropertyValue(int id, String value) {
        return set(id, value);
    }

    public List<String> getSupportedStringPropertyValues(int id) {
        return stringValues(id);
    }

    /** The live stream's format; the camera sends "codec,width,height,fps,bitrate". */
    public ICatchVideoFormat getCurrentStreamingInfo() {
        String info = getString("streamingInfo");
        return info == null || info.isEmpty() ? null : ICatchVideoFormat.parse(info + ",0");
    }

    public int getCurrentZoomRatio() {
        return get("zoomRatio");
    }

    public String getCurrentVideoSize() {
        return getString("videoSize");
    }

    public boolean setVideoSize(String value) {
        return set("videoSize", value);
    }

    public List<String> getSupportedVideoSizes() {
        return stringValues("videoSize");
    }

    public String getCurrentImageSize() {
        return getString("imageSize");
    }

    public boolean setImageSize(String value) {
        return set("imageSize", value);
    }

    public List<String> getSupportedImageSizes() {
        return stringValues("imageSize");
    }

    public int getCurrentCaptureDelay() {
        return get("captureDelay");
    }

    public boolean setCaptureDelay(int value) {
        return set("captureDelay", value);
    }

    public List<Integer> getSupportedCaptureDelays() {
        return values("captureDelay");
    }

    public int getCurrentBurstNumber() {
        return get("burstNumber");
    }

    public boolean setBurstNumber(int value) {
        return set("burstNumber", value);
    }

    public List<Integer> getSupportedBurstNumbers() {
        return values("burstNumber");
    }

    public int getCurrentSlowMotion() {
        return get("slowMotion");
    }

    public boolean setSlowMotion(int value) {
        return set("slowMotion", value);
    }

    public int getCurrentDateStamp() {
        return get("dateStamp");
    }

    public boolean setDateStamp(int value) {
        return set("dateStamp", value);
    }

    public List<Integer> getSupportedDateStamps() {
        return values("dateStamp");
    }

    public int getCurrentWhiteBalance() {
        return get("whiteBalance");
    }

    public boolean setWhiteBalance(int value) {
        return set("whiteBalance", value);
    }

    public List<Integer> getSupportedWhiteBalances() {
        return values("whiteBalance");
    }

    public int getCurrentLightFrequency() {
        return get("lightFrequency");
    }

    public boolean setLightFrequency(int value) {
        return set("lightFrequency", value);
    }

    public List<Integer> getSupportedLightFrequencies() {
        return values("lightFrequency");
    }

    public int getCurrentTimeLapseInterval() {
        return get("timeLapseInterval");
    }

    public boolean setTimeLapseInterval(int value) {
        return set("timeLapseInterval", value);
    }

    public List<Integer> getSupportedTimeLapseIntervals() {
        return values("timeLapseInterval");
    }

    public int getCurrentTimeLapseDuration() {
        return get("timeLapseDuration");
    }

    public boolean setTimeLapseDuration(int value) {
        return set("timeLapseDuration", value);
    }

    public List<Integer> getSupportedTimeLapseDurations() {
        return values("timeLapseDuration");
    }
}
