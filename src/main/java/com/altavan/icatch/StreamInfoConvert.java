package com.altavan.icatch;

/**
 * Parses the stream descriptor that IcatchProtocol.getStreamUrl builds, e.g.
 * "H264?W=1280&H=720&BR=5000&FPS=30&": the codec before "?", then W, H, BR and FPS.
 */
public class StreamInfoConvert {

    /** Frame rate when the descriptor names none (cameras without the frame-rate property). */
    public static final int DEFAULT_FRAME_RATE = 30;

    /**
     * The descriptor's values, or null when it has no codec, no width or height, or a value that is
     * not a number.
     */
    public static StreamInfo convert(String descriptor) {
        int query = descriptor.indexOf('?');
        if (query <= 0) {
            return null;
        }
        StreamInfo info = new StreamInfo();
        info.codec = descriptor.substring(0, query);
        info.frameRate = DEFAULT_FRAME_RATE;
        try {
            for (String pair : descriptor.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                int value = Integer.parseInt(pair.substring(eq + 1).trim());
                switch (pair.substring(0, eq)) {
                    case "W":
                        info.width = value;
                        break;
                    case "H":
                        info.height = value;
                        break;
                    case "BR":
                        info.bitrate = value;
                        break;
                    case "FPS":
                        info.frameRate = value;
                        break;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (info.width <= 0 || info.height <= 0) {
            return null;
        }
        return info;
    }
}
