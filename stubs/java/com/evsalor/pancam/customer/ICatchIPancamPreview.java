package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchLink;
import com.evsalor.reliant.customer.type.ICatchStreamParam;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

/**
 * Stand-in for the action-camera SDK's ICatchIPancamPreview (the vendor SDK is not served): starts and stops the camera's live
 * stream; the stream's frames are not decoded (see ICatchIStreamProvider).
 */
public class ICatchIPancamPreview {
    private final ICatchITransport transport;
    private ICatchStreamParam param;
    private boolean streaming;

    ICatchIPancamPreview(ICatchITransport transport) {
        this.transport = transport;
    }

    public boolean start(ICatchStreamParam param, boolean audio) {
        streaming = ICatchLink.getBool(transport, "stream?on=1&" + param.toQuery());
        this.param = streaming ? param : null;
        return streaming;
    }

    public boolean stop() {
        streaming = false;
        return ICatchLink.getBool(transport, "stream?on=0");
    }

    public boolean isStreamingOn() {
        return streaming;
    }

    public ICatchIStreamProvider disableRender() {
        ICatchStreamParam p = param;
        return new ICatchIStreamProvider(p == null ? null
                : new ICatchVideoFormat(p.codec, p.width, p.height, p.frameRate, p.bitrate, 0));
    }
}
