package com.evsalor.pancam.customer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the action-camera SDK's ICatchIPancamControl (the vendor SDK is not served): the player's event listeners.
 */
public class ICatchIPancamControl {
    final Map<Integer, List<ICatchIPancamListener>> listeners = new ConcurrentHashMap<>();

    public boolean addEventListener(int eventId, ICatchIPancamListener listener) {
        listeners.computeIfAbsent(eventId, k -> new CopyOnWriteArrayList<>()).add(listener);
        return true;
    }

    public boolean removeEventListener(int eventId, ICatchIPancamListener listener) {
        List<ICatchIPancamListener> list = listeners.get(eventId);
        return list != null && list.remove(listener);
    }
}
