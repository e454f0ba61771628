/*
 * prepareSession keeps the transport and builds one control client only when the camera answers
 * "ok". Until then, or after destroySession clears the transport, every client getter throws
 * IchInvalidSessionException, and the property, playback and state clients are built anew on each
 * call.
 */
package com.evsalor.control.customer;

import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchLink;

/**
 * Stand-in for the action-camera SDK's ICatchCameraSession (the vendor SDK and its native libraries are not served): a control
 * session on the camera and its clients, which talk to the camera over the session's transport.
 */
public class ICatchCameraSession {
    private ICatchITransport transport;
    private ICatchCameraControl control;

    public static ICatchCameraSession createSession() {
        return new ICatchCameraSession();
    }

    public static ICatchCameraConfig getCameraConfig(ICatchITransport transport) {
        return new ICatchCameraConfig();
    }

    public static ICatchCameraAssist getCameraAssist(ICatchITransport transport) {
        return new ICatchCameraAssist(transport);
    }

    public boolean prepareSession(ICatchITransport transport) {
        if (!"ok".equals(ICatchLink.get(transport, "session").trim())) {
            return false;
        }
        this.transport = transport;
        control = new ICatchCameraControl(transport);
        return true;
    }

    public boolean destroySession() {
        if (control != null) {
            control.stopPolling();
        }
        transport = null;
        return true;
    }

    private ICatchITransport transport() {
        if (transport == null) {
            throw new IchInvalidSessionException("no session");
        }
        return transport;
    }

    public ICatchCameraControl getControlClient() {
        transport();
        return control;
    }

    public ICatchCameraProperty getPropertyClient() {
        return new ICatchCameraProperty(transport());
    }

    public ICatchCameraPlayback getPlaybackClient() {
        return new ICatchCameraPlayback(transport());
    }

    public ICatchCameraState getStateClient() {
        return new ICatchCameraState(transport());
    }

    public ICatchCameraInfo getInfoClient() {
        transport();
        return new ICatchCameraInfo();
    }
}
