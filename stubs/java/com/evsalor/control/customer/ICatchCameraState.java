package com.evsalor.control.customer;

import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchLink;

/**
 * Stand-in for the action-camera SDK's ICatchCameraState (the vendor SDK is not served): what the camera is busy with, asked of
 * the camera each time.
 */
public class ICatchCameraState {
    private final ICatchITransport transport;

    ICatchCameraState(ICatchITransport transport) {
        this.transport = transport;
    }

    private boolean is(String what) {
        return ICatchLink.getLines(transport, "state").contains(what);
    }

    public boolean isMovieRecording() {
        return is("recording");
    }

    public boolean isTimeLapseVideoOn() {
        return is("timelapseVideo");
    }

    public boolean isTimeLapseStillOn() {
        return is("timelapseStill");
    }

    public boolean isCameraBusy() {
        return is("busy");
    }

    public boolean isMoviePlaying() {
        return is("playing");
    }
}
