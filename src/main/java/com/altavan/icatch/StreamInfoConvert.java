package com.altavan.icatch;

/**
 * Reads a stream descriptor such as "H264?W=1280&H=720&BR=5000&FPS=30&" into a StreamInfo. A
 * missing FPS gives 30; a descriptor without codec, width or height, or with a value that is not a
 * number, gives null.
 */
public final class StreamInfoConvert {

    private StreamInfoConvert() {
    }

    public static StreamInfo convert(String descriptor) {
        if (descriptor == null) {
            return null;
        }
        int q = descriptor.indexOf('?');
        if (q <= 0) {
            return null;
        }
        StreamInfo info = new StreamInfo();
        info.codec = descriptor.substring(0, q);
        info.frameRate = 30;
        boolean hasWidth = false;
        boolean hasHeight = false;
        try {
            for (String pair : descriptor.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = pair.substring(0, eq);
                int value = Integer.parseInt(pair.substring(eq + 1).trim());
                switch (key) {
                    case "W":
                        info.width = value;
                        hasWidth = true;
                        break;
                    case "H":
                        info.height = value;
                        hasHeight = true;
                        break;
                    case "BR":
                        info.bitrate = value;
                        break;
                    case "FPS":
                        info.frameRate = value;
                        break;
                    default:
                        break;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return hasWidth && hasHeight ? info : null;
    }
}
