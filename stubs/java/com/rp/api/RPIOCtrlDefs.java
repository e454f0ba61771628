package com.rp.api;

/**
 * Stand-in for the camera IOCTRL SDK: the command and answer structures the app sends and reads.
 * The stand-in's wire layout is little-endian: ints 4 bytes, sizes 8 bytes, paths 256 bytes.
 */
public final class RPIOCtrlDefs {
    static final int PATH = 256;

    private RPIOCtrlDefs() {
    }

    /** A camera answering the search: its id and address. */
    public static class LanSearchInfo {
        public final byte[] UID;
        public final byte[] IP;

        public LanSearchInfo(byte[] data, int offset) {
            UID = Packet.bytesAt(data, offset, 20);
            IP = Packet.bytesAt(data, offset + 20, 16);
        }

        public static int getTotalSize() {
            return 36;
        }
    }

    /** The result of a command (0 = done). */
    public static class AW_cdr_cmd_resp {
        public final int value;

        public AW_cdr_cmd_resp(byte[] data) {
            value = Packet.intAt(data, 0);
        }
    }

    /** A command with one value. */
    public static class AW_cdr_set_cmd {
        public static byte[] combindContent(int value) {
            return Packet.ints(value);
        }

        public static int getTotalSize() {
            return 4;
        }
    }

    /** A command on one file of the card. */
    public static class AW_cdr_handle_file {
        public static byte[] combindContent(byte[] path) {
            return Packet.field(path, PATH);
        }

        public static int getTotalSize() {
            return PATH;
        }
    }

    /** The camera clock. */
    public static class AW_cdr_set_time {
        public static byte[] combindContent(int year, int month, int day, int hour, int minute, int second) {
            return Packet.ints(year, month, day, hour, minute, second);
        }

        public static int getTotalSize() {
            return 24;
        }
    }

    /** Card size and free space in bytes. */
    public static class AW_cdr_tf_capacity {
        public final long capacity;
        public final long free_space;

        public AW_cdr_tf_capacity(byte[] data) {
            capacity = Packet.longAt(data, 0);
            free_space = Packet.longAt(data, 8);
        }
    }

    /** A state change the camera reports (e.g. recording started). */
    public static class AW_V5TP_DevStateRESP {
        public final int state;
        public final int value;

        public AW_V5TP_DevStateRESP(byte[] data) {
            state = Packet.intAt(data, 0);
            value = Packet.intAt(data, 4);
        }
    }

    public static class AW_V5TP_FILE_DELETE_RESP {
        public final int value;

        public AW_V5TP_FILE_DELETE_RESP(byte[] data) {
            value = Packet.intAt(data, 0);
        }
    }

    /** Asks for the thumbnail of a photo. */
    public static class AW_V5TP_GET_PICTURE_THUMB {
        public static byte[] combindContent(byte[] path) {
            return Packet.field(path, PATH);
        }

        public static int getTotalSize() {
            return PATH;
        }
    }

    /** The photo and where its thumbnail was written. */
    public static class AW_V5TP_GET_PICTURE_THUMB_RESP {
        public final byte[] path;
        public final byte[] thumbPath;

        public AW_V5TP_GET_PICTURE_THUMB_RESP(byte[] data) {
            path = Packet.bytesAt(data, 0, PATH);
            thumbPath = Packet.bytesAt(data, PATH, PATH);
        }
    }

    public static class AW_V5TP_GetModeCfgData_cmd {
        public static byte[] combindContent(int cfg) {
            return Packet.ints(cfg);
        }

        public static int getTotalSize() {
            return 4;
        }
    }

    /** count items of 8 bytes (mode as short at 0, position as short at 4). */
    public static class AW_V5TP_ModeCfgDataResp {
        public final int count;
        public final byte[] items;

        public AW_V5TP_ModeCfgDataResp(byte[] data) {
            count = Packet.intAt(data, 0);
            items = Packet.bytesAt(data, 4, count * 8);
        }
    }

    /** The current mode and battery. */
    public static class AW_V5TP_NowModeStatusResp {
        public final int mode;
        public final int battery;

        public AW_V5TP_NowModeStatusResp(byte[] data) {
            mode = Packet.intAt(data, 0);
            battery = Packet.intAt(data, 4);
        }
    }

    /** Sets one parameter (by name) of a mode. */
    public static class AW_V5TP_SetModeParam_cmd {
        public static byte[] combindContent(int mode, int value, byte[] name) {
            byte[] out = new byte[getTotalSize()];
            System.arraycopy(Packet.ints(mode, value), 0, out, 0, 8);
            System.arraycopy(Packet.field(name, 64), 0, out, 8, 64);
            return out;
        }

        public static int getTotalSize() {
            return 72;
        }
    }

    public static class AW_V5TP_SetModeParamResp_cmd {
        public final int value;

        public AW_V5TP_SetModeParamResp_cmd(byte[] data) {
            value = Packet.intAt(data, 0);
        }
    }
}
