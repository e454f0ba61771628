/*
 * prepareSession builds the control, image, preview and playback clients once the camera answers
 * "ok", and playback shares the control's listeners. destroySession only clears the transport,
 * after which each getter throws IchInvalidSessionException.
 */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchLink;

/**
 * Stand-in for the action-camera SDK's ICatchPancamSession (the vendor SDK is not served): the player session on the camera and
 * its clients.
 */
public class ICatchPancamSession {
    private ICatchITransport transport;
    private ICatchIPancamControl control;
    private ICatchIPancamImage image;
    private ICatchIPancamPreview preview;
    private ICatchIPancamVideoPlayback playback;

    public static ICatchPancamSession createSession() {
        return new ICatchPancamSession();
    }

    public boolean prepareSession(ICatchITransport transport, ICatchGLColor background, ICatchGLDisplayPPI ppi) {
        if (!"ok".equals(ICatchLink.get(transport, "session").trim())) {
            return false;
        }
        this.transport = transport;
        control = new ICatchIPancamControl();
        image = new ICatchIPancamImage();
        preview = new ICatchIPancamPreview(transport);
        playback = new ICatchIPancamVideoPlayback(transport, control);
        return true;
    }

    public boolean destroySession() {
        transport = null;
        return true;
    }

    private void check() {
        if (transport == null) {
            throw new IchInvalidSessionException("no session");
        }
    }

    public ICatchIPancamControl getControl() {
        check();
        return control;
    }

    public ICatchIPancamImage getImage() {
        check();
        return image;
    }

    public ICatchIPancamPreview getPreview() {
        check();
        return preview;
    }

    public ICatchIPancamVideoPlayback getVideoPlayback() {
        check();
        return playback;
    }
}
