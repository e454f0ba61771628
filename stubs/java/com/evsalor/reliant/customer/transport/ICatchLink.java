package com.evsalor.reliant.customer.transport;

import com.evsalor.reliant.customer.exception.IchSocketException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in SDK's requests to the camera: GET base + command, text or bytes back. A camera that
 * does not answer raises IchSocketException, as the SDK does.
 */
public final class ICatchLink {

    private ICatchLink() {
    }

    public static String enc(Object value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    public static byte[] bytes(ICatchITransport transport, String command, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(transport.baseUrl() + command).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(30000);
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            if (c.getResponseCode() != 200) {
                throw new IchSocketException("camera answered " + c.getResponseCode() + " to " + command);
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            throw new IchSocketException("camera not answering: " + e.getMessage());
        }
    }

    public static String get(ICatchITransport transport, String command) {
        return new String(bytes(transport, command, null), StandardCharsets.UTF_8);
    }

    public static int getInt(ICatchITransport transport, String command) {
        return Integer.parseInt(get(transport, command).trim());
    }

    public static boolean getBool(ICatchITransport transport, String command) {
        return "true".equals(get(transport, command).trim());
    }

    public static List<String> getLines(ICatchITransport transport, String command) {
        List<String> out = new ArrayList<>();
        for (String line : get(transport, command).split("\n")) {
            if (!line.isEmpty()) {
                out.add(line);
            }
        }
        return out;
    }

    public static List<Integer> getInts(ICatchITransport transport, String command) {
        List<Integer> out = new ArrayList<>();
        for (String line : getLines(transport, command)) {
            out.add(Integer.parseInt(line.trim()));
        }
        return out;
    }
}
