/*
 * Tracks one played file and a position in seconds without decoding frames. play asks the camera
 * and resets the position to 0, and seek clamps it to 0..getLength(), the file duration divided by
 * 1000. stop, if playback was on, sends event 69 with the position to listeners registered for 69
 * on the shared control.
 */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.pancam.customer.stream.ICatchIStreamStablization;
import com.evsalor.pancam.customer.type.ICatchGLEvent;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchLink;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import java.util.List;

/**
 * Stand-in for the action-camera SDK's ICatchIPancamVideoPlayback (the vendor SDK is not served): plays a file from the card.
 * Frames are not decoded; the position moves by seek only, and stop reports the end (event 69)
 * to the player's listeners.
 */
public class ICatchIPancamVideoPlayback {
    private final ICatchITransport transport;
    private final ICatchIPancamControl control;
    private final ICatchIStreamStablization stablization = new ICatchIStreamStablization();
    private ICatchFile file;
    private boolean streaming;
    private double position;

    ICatchIPancamVideoPlayback(ICatchITransport transport, ICatchIPancamControl control) {
        this.transport = transport;
        this.control = control;
    }

    public boolean play(ICatchFile file, boolean disableAudio, boolean fromStart) {
        streaming = ICatchLink.getBool(transport, "play?handle=" + file.getFileHandle());
        this.file = streaming ? file : null;
        position = 0;
        return streaming;
    }

    public boolean pause() {
        return streaming;
    }

    public boolean resume() {
        return streaming;
    }

    public boolean seek(double seconds) {
        position = Math.max(0, Math.min(seconds, getLength()));
        return streaming;
    }

    /** Seconds. */
    public double getLength() {
        return file == null ? 0 : file.getFileDuration() / 1000.0;
    }

    public boolean stop() {
        boolean was = streaming;
        streaming = false;
        file = null;
        if (was) {
            for (ICatchIPancamListener l : control.listeners.getOrDefault(69, List.of())) {
                l.eventNotify(new ICatchGLEvent(69, position));
            }
        }
        return true;
    }

    public boolean isStreamingOn() {
        return streaming;
    }

    public ICatchIStreamProvider disableRender() {
        ICatchFile f = file;
        return new ICatchIStreamProvider(f == null ? null : new ICatchVideoFormat("H264", f.getFileWidth(),
                f.getFileHeight(), (int) Math.round(f.getFrameRate()), 0, f.getFileDuration() * 1000));
    }

    public ICatchIStreamStablization getStreamStablization() {
        return stablization;
    }
}
