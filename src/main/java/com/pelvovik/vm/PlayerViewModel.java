/*
 * Fans player events out to registered preview listeners, kept in a SparseArray keyed by each
 * listener's hashCode. Position updates reach every listener, while completion, preparation and
 * mute changes reach only the listeners that are PreviewListener instances.
 */
package com.pelvovik.vm;

import android.util.SparseArray;

import androidx.lifecycle.ViewModel;

import com.pelvovik.listener.PreviewListener;
import com.pelvovik.listener.PreviewPositionListener;

public class PlayerViewModel extends ViewModel {

    public SparseArray<PreviewPositionListener> listeners;

    public PlayerViewModel() {
        listeners = new SparseArray<>();
    }

    public void notifyCompletion() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                PreviewPositionListener listener = listeners.valueAt(i);
                if (listener instanceof PreviewListener) {
                    ((PreviewListener) listener).onCompletion();
                }
            }
        }

    }


    public void notifyMuteChanged(boolean mute) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                PreviewPositionListener listener = listeners.valueAt(i);
                if (listener instanceof PreviewListener) {
                    ((PreviewListener) listener).onPlayingChanged(mute);
                }
            }
        }
    }


    public void notifyPosition(int position) {
        if (listeners != null) {
            // Listeners are called in ascending key order, not in the order they were added.
            for (int i = 0; i < listeners.size(); i++) {
                PreviewPositionListener listener = listeners.valueAt(i);
                listener.onGetPosition(position);
            }
        }
    }


    public void notifyPrepared() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                PreviewPositionListener listener = listeners.valueAt(i);
                if (listener instanceof PreviewListener) {
                    ((PreviewListener) listener).onPrepared();
                }
            }
        }
    }

    public void addListener(PreviewPositionListener listener) {
        if (listeners != null) {
            // Keys are hash codes, so adding the same listener twice keeps one entry, and a
            // different listener with an equal hash code replaces the earlier one.
            listeners.append(listener.hashCode(), listener);
        }
    }

    public void removeListener(PreviewPositionListener listener) {
        if (listeners != null) {
            // Removal is by hash code, so it drops whichever listener currently holds that key.
            listeners.remove(listener.hashCode());
        }
    }

}
