/*
 * A generic registry that lazily creates one controller per object hash code through the
 * subclass's createController and stores it as a ControllerHolder. Seek, pause, state and speed
 * events fan out to every stored controller through getController, and removal or clearing
 * disposes them. All methods synchronize on the manager.
 */
package com.alvaza.recorder;

import recorder.request.EventListener;

import android.util.SparseArray;

import java.io.IOException;

abstract class RecorderObjectManager<T, TEX extends RecorderObjectCtrl.ControllerHolder, CTRL> implements EventListener {
    private SparseArray<TEX> controllers;
    final RecorderPreviewUtil recorderUtil;

    public RecorderObjectManager(RecorderPreviewUtil recorderUtil) {
        this.recorderUtil = recorderUtil;
        this.controllers = new SparseArray<>();
    }

    public abstract CTRL createController(T param) throws IOException;

    /**
     * A null stored holder is skipped here.
     */
    public synchronized void seekAll(long currentTime) {
        RecorderObjectCtrl.ControllerHolder ctrl;
        for (int index = 0; index < controllers.size(); index ++) {
            ctrl = controllers.valueAt(index);
            if (ctrl != null)
                ctrl.getController().seekTo(currentTime);
        }
    }

    /**
     * Disposes every controller before clearing, and returns true only when something was stored.
     */
    public synchronized boolean clearAll() {
        boolean actionTaken = controllers.size() > 0 ;

        for (int index = 0; index < controllers.size(); index ++) {
            RecorderObjectCtrl.ControllerHolder ctrl = controllers.valueAt(index);
            ctrl.getController().dispose();
        }
        controllers.clear();

        return actionTaken;
    }

    /**
     * The entry is removed from the map before dispose runs. Any object with an equal hash code
     * removes the same controller.
     */
    public synchronized boolean removeObject(T object) {
        if (object == null)
            return false;

        RecorderObjectCtrl.ControllerHolder holder = controllers.get(object.hashCode());
        if (holder != null) {
            controllers.remove(object.hashCode());
            holder.getController().dispose();
            return true;
        }

        return false;
    }

    public synchronized void pauseAll() {
        for (int index = 0; index < controllers.size(); index ++) {
            RecorderObjectCtrl.ControllerHolder ctrl = controllers.valueAt(index);
            ctrl.getController().pause();
        }
    }

    /**
     * Objects with equal hash codes share one controller. A newly created controller is stored
     * cast to TEX, so it must implement ControllerHolder. An IOException returns null and stores
     * nothing.
     */
    public synchronized CTRL getOrCreate(T param) {
        if (param == null)
            return null;

        TEX ectrl = controllers.get(param.hashCode());

        if (ectrl != null) {
            return (CTRL) ectrl;
        }

        try {
            CTRL t = createController(param);
            controllers.put(param.hashCode(), (TEX) t);
            return t;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized void onStateChanged(boolean isPaused, boolean withTime) {
        RecorderObjectCtrl.ControllerHolder holder;
        for (int index = 0; index < controllers.size(); index ++) {
            holder = controllers.valueAt(index);
            holder.getController().onStateChanged(isPaused, withTime);
        }
    }

    @Override
    public synchronized void onValueChanged(double newValue) {
        RecorderObjectCtrl.ControllerHolder holder;
        for (int index = 0; index < controllers.size(); index ++) {
            holder = controllers.valueAt(index);
            holder.getController().onValueChanged(newValue);
        }
    }
}
