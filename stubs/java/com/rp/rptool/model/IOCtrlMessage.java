package com.rp.rptool.model;

/**
 * Stand-in for the camera IOCTRL SDK (not in the tree, not served): one command to the camera, a
 * session id, a command type and its payload.
 */
public class IOCtrlMessage {
    private final int sid;
    private final int ioctrlType;
    private final byte[] data;
    private final int len;

    public IOCtrlMessage(int sid, int ioctrlType, byte[] data, int len) {
        this.sid = sid;
        this.ioctrlType = ioctrlType;
        this.data = data == null ? new byte[0] : data;
        this.len = data == null ? 0 : len;
    }

    public int getSid() {
        return sid;
    }

    public int getIOCtrlType() {
        return ioctrlType;
    }

    public byte[] getData() {
        return data;
    }

    public int getLen() {
        return len;
    }

    @Override
    public String toString() {
        return "IOCtrlMessage{sid=" + sid + ", type=" + ioctrlType + ", len=" + len + "}";
    }
}
