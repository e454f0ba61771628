package com.rp.rptool.model;

/**
 * Stand-in for the camera IOCTRL SDK: one message the camera sent back (a reply or an event).
 */
public class IOCtrlReturnMsg {
    private final int sid;
    private final int ioctrlType;
    private final byte[] data;
    private final int len;

    public IOCtrlReturnMsg(int sid, int ioctrlType, byte[] data, int len) {
        this.sid = sid;
        this.ioctrlType = ioctrlType;
        this.data = data == null ? new byte[0] : data;
        this.len = len;
    }

    public int getSid() {
        return sid;
    }

    public int getIOCTRLType() {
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
        return "IOCtrlReturnMsg{sid=" + sid + ", type=" + ioctrlType + ", len=" + len + "}";
    }
}
