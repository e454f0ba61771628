package com.rp.rptool.util;

import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.model.V3RPDevice;

/**
 * Stand-in for the V3 camera IOCTRL SDK (not in the tree, not served): commands over the link of
 * {@link IOCtrlTool} (camera 192.168.100.1, port 8801).
 */
public final class V3RPToolUtil extends IOCtrlTool<V3RPDevice> {

    public interface RPToolCallbackListener extends IOCtrlTool.Listener {
    }

    private static final V3RPToolUtil INSTANCE = new V3RPToolUtil();

    private V3RPToolUtil() {
        super("192.168.100.1", 8801);
    }

    public static V3RPToolUtil getInstance() {
        return INSTANCE;
    }

    public void setCallbackListener(RPToolCallbackListener listener) {
        setListener(listener);
    }

    /**
     * A command with one value, as V3RPIOCtrlDefs.AW_cdr_set_cmd.
     */
    public void handleSendIOCtrlMsgToDevs(int cmdId, int value) {
        handleSendIOCtrlMsgToDevs(new IOCtrlMessage(getDeviceSid(), cmdId,
                V3RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(value), V3RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()));
    }
}
