package com.evsalor.control.customer;

import com.evsalor.control.customer.type.ICatchCamEvent;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchLink;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the action-camera SDK's ICatchCameraControl (the vendor SDK is not served): shooting, modes, card and events.
 * While a listener is added, the camera's events are fetched every half second.
 */
public class ICatchCameraControl {
    private final ICatchITransport transport;
    private final Map<Integer, List<ICatchCameraListener>> listeners = new ConcurrentHashMap<>();
    private Thread poller;

    ICatchCameraControl(ICatchITransport transport) {
        this.transport = transport;
    }

    public int getCurrentCameraMode() {
        return ICatchLink.getInt(transport, "mode");
    }

    public boolean changePreviewMode(int mode) {
        return ICatchLink.getBool(transport, "mode?set=" + mode);
    }

    public boolean triggerCapturePhoto() {
        return ICatchLink.getBool(transport, "capture");
    }

    /** 0 when the camera started recording, -1 when it refused. */
    public int startMovieRecord() {
        return ICatchLink.getBool(transport, "record?on=1") ? 0 : -1;
    }

    /** 0 when the camera stopped recording, -1 when it refused. */
    public int stopMovieRecord() {
        return ICatchLink.getBool(transport, "record?on=0") ? 0 : -1;
    }

    public boolean startTimeLapse() {
        return ICatchLink.getBool(transport, "timelapse?on=1");
    }

    public boolean stopTimeLapse() {
        return ICatchLink.getBool(transport, "timelapse?on=0");
    }

    public int getCurrentBatteryLevel() {
        return ICatchLink.getInt(transport, "battery");
    }

    public boolean isSDCardExist() {
        return ICatchLink.getBool(transport, "sd");
    }

    public int getFreeSpaceInImages() {
        return ICatchLink.getInt(transport, "free?kind=images");
    }

    public int getRemainRecordingTime() {
        return ICatchLink.getInt(transport, "free?kind=seconds");
    }

    /** 0 when the card was formatted. */
    public int formatStorage() {
        return ICatchLink.getInt(transport, "format");
    }

    public boolean zoomIn() {
        return ICatchLink.getBool(transport, "zoom?step=1");
    }

    public boolean zoomOut() {
        return ICatchLink.getBool(transport, "zoom?step=-1");
    }

    public boolean addEventListener(int eventId, ICatchCameraListener listener) {
        listeners.computeIfAbsent(eventId, k -> new CopyOnWriteArrayList<>()).add(listener);
        startPolling();
        return true;
    }

    public boolean delEventListener(int eventId, ICatchCameraListener listener) {
        List<ICatchCameraListener> list = listeners.get(eventId);
        return list != null && list.remove(listener);
    }

    public boolean addCustomEventListener(int eventId, ICatchCameraListener listener) {
        return addEventListener(eventId, listener);
    }

    public boolean delCustomEventListener(int eventId, ICatchCameraListener listener) {
        return delEventListener(eventId, listener);
    }

    private synchronized void startPolling() {
        if (poller != null) {
            return;
        }
        poller = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    for (String line : ICatchLink.getLines(transport, "events")) {
                        String[] f = line.split(",");
                        ICatchCamEvent event = new ICatchCamEvent(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()));
                        for (ICatchCameraListener l : listeners.getOrDefault(event.getEventID(), List.of())) {
                            l.eventNotify(event);
                        }
                    }
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                // session closed
            } catch (RuntimeException e) {
                // the camera stopped answering
            }
        }, "icatch-events");
        poller.setDaemon(true);
        poller.start();
    }

    synchronized void stopPolling() {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }
}
