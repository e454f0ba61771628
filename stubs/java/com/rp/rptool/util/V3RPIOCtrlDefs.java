package com.rp.rptool.util;

import com.rp.api.Packet;

/**
 * Stand-in for the V3 camera IOCTRL SDK: the command and answer structures the app sends and
 * reads. Wire layout as in the V1 stand-in (little-endian ints, 8-byte sizes, 256-byte paths).
 */
public final class V3RPIOCtrlDefs {
    private static final int PATH = 256;

    private V3RPIOCtrlDefs() {
    }

    public static class LanSearchInfo {
        public final byte[] UID;
        public final byte[] IP;

        public LanSearchInfo(byte[] data, int offset) {
            UID = bytesAt(data, offset, 20);
            IP = bytesAt(data, offset + 20, 16);
        }

        public static int getTotalSize() {
            return 36;
        }
    }

    public static class AW_cdr_cmd_resp {
        public final int value;

        public AW_cdr_cmd_resp(byte[] data) {
            value = intAt(data, 0);
        }
    }

    public static class AW_cdr_set_cmd {
        public static byte[] combindContent(int value) {
            return ints(value);
        }

        public static int getTotalSize() {
            return 4;
        }
    }

    public static class AW_cdr_handle_file {
        public static byte[] combindContent(byte[] path) {
            return bytesAt(path, 0, PATH);
        }

        public static int getTotalSize() {
            return PATH;
        }
    }

    public static class AW_cdr_set_time {
        public static byte[] combindContent(int year, int month, int day, int hour, int minute, int second) {
            return ints(year, month, day, hour, minute, second);
        }

        public static int getTotalSize() {
            return 24;
        }
    }

    /** Card size and free space in bytes. */
    public static class AW_cdr_tf_capacity {
        public final long total;
        public final long remain;

        public AW_cdr_tf_capacity(byte[] data) {
            total = data != null && data.length >= 8 ? Packet.byteArrayToLong_Little(data, 0) : 0L;
            remain = data != null && data.length >= 16 ? Packet.byteArrayToLong_Little(data, 8) : 0L;
        }
    }

    /** The thumbnail written for a file: its path. */
    public static class AW_cdr_get_thumbnail {
        public final byte[] path;

        public AW_cdr_get_thumbnail(byte[] data) {
            path = bytesAt(data, 0, PATH);
        }

        public static byte[] combindContent(byte[] path) {
            return bytesAt(path, 0, PATH);
        }

        public static int getTotalSize() {
            return PATH;
        }
    }

    /** The camera's configuration: fourteen ints, then the firmware version (32 bytes). */
    public static class AW_cdr_net_config {
        public final int record_quality;
        public final int record_duration;
        public final int record_delayp;
        public final int record_slowp;
        public final int record_sound;
        public final int photo_quality;
        public final int photo_timetakephotos;
        public final int photo_automatictakephotos;
        public final int photo_motiontakephotos;
        public final int exposure;
        public final int white_balance;
        public final int led_freq;
        public final int screen_sleep;
        public final int watermark;
        public final byte[] firmware_version;

        public AW_cdr_net_config(byte[] data) {
            record_quality = intAt(data, 0);
            record_duration = intAt(data, 4);
            record_delayp = intAt(data, 8);
            record_slowp = intAt(data, 12);
            record_sound = intAt(data, 16);
            photo_quality = intAt(data, 20);
            photo_timetakephotos = intAt(data, 24);
            photo_automatictakephotos = intAt(data, 28);
            photo_motiontakephotos = intAt(data, 32);
            exposure = intAt(data, 36);
            white_balance = intAt(data, 40);
            led_freq = intAt(data, 44);
            screen_sleep = intAt(data, 48);
            watermark = intAt(data, 52);
            firmware_version = bytesAt(data, 56, 32);
        }
    }

    private static int intAt(byte[] b, int from) {
        return b != null && b.length >= from + 4 ? Packet.byteArrayToInt_Little(b, from) : 0;
    }

    private static byte[] bytesAt(byte[] b, int from, int length) {
        byte[] out = new byte[length];
        if (b != null && b.length > from) {
            System.arraycopy(b, from, out, 0, Math.min(length, b.length - from));
        }
        return out;
    }

    private static byte[] ints(int... values) {
        byte[] out = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            Packet.intToByteArray_Little(values[i], out, i * 4);
        }
        return out;
    }
}
