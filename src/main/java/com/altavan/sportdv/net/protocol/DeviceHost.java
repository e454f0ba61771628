package com.altavan.sportdv.net.protocol;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where the cameras' fixed addresses point. Without settings every address stays as the code names
 * it. The system property device.host (e.g. 127.0.0.1) replaces each camera address, and
 * device.port.N (e.g. device.port.80=18080) replaces port N, so the camera stand-ins can run on
 * this machine.
 */
public final class DeviceHost {

    private static final Pattern CAMERA_URL =
            Pattern.compile("^([a-zA-Z]+://)(192\\.168\\.\\d{1,3}\\.\\d{1,3}|192\\.72\\.1\\.1)(:(\\d+))?(.*)$", Pattern.DOTALL);

    private DeviceHost() {
    }

    /**
     * The address to use for a camera address.
     */
    public static String host(String address) {
        String host = System.getProperty("device.host");
        return host == null || host.isEmpty() ? address : host;
    }

    /**
     * The port to use for a camera port.
     */
    public static int port(int port) {
        return Integer.getInteger("device.port." + port, port);
    }

    /**
     * A camera URL with its address and port replaced as set; other URLs are returned unchanged.
     */
    public static String url(String url) {
        if (url == null) {
            return null;
        }
        Matcher m = CAMERA_URL.matcher(url);
        String set = System.getProperty("device.host");
        if (!m.matches() && set != null && !set.isEmpty()) {
            // The Wi-Fi gateway is read through host(), so a URL built on it names the set host
            // already; its port is still the camera's.
            m = Pattern.compile("^([a-zA-Z]+://)(" + Pattern.quote(set) + ")(?=[:/?]|$)(:(\\d+))?(.*)$",
                    Pattern.DOTALL).matcher(url);
        }
        if (!m.matches()) {
            return url;
        }
        String scheme = m.group(1);
        int port;
        if (m.group(4) != null) {
            port = Integer.parseInt(m.group(4));
        } else if (scheme.startsWith("rtsp")) {
            port = 554;
        } else if (scheme.startsWith("https")) {
            port = 443;
        } else {
            port = 80;
        }
        int mapped = port(port);
        String hostPart = host(m.group(2));
        String portPart = m.group(4) != null || mapped != port ? ":" + mapped : "";
        return scheme + hostPart + portPart + m.group(5);
    }
}
