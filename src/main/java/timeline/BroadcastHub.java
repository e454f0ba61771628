package timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts between engine objects (extra-draw requests, label status, custom-filter
 * registration). sendBroadcast delivers synchronously on the caller's thread, so a receiver can
 * write its answer into the intent before the sender reads it.
 */
public final class BroadcastHub {

    private static final BroadcastHub INSTANCE = new BroadcastHub();

    private static final class Entry {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Entry(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    private BroadcastHub() {
    }

    public static BroadcastHub getInstance() {
        return INSTANCE;
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver != null && filter != null) {
            entries.add(new Entry(receiver, filter));
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        register(receiver, filter);
    }

    /** Removes every registration of receiver. */
    public synchronized void unregister(BroadcastReceiver receiver) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).receiver == receiver) {
                entries.remove(i);
            }
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        unregister(receiver);
    }

    /** Delivers intent to each receiver whose filter matches its action; returns whether any did. */
    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            for (Entry e : entries) {
                if (e.filter.hasAction(intent.getAction())) {
                    targets.add(e.receiver);
                }
            }
        }
        Context context = CoreUtils.getContext();
        for (BroadcastReceiver r : targets) {
            r.onReceive(context, intent);
        }
        return !targets.isEmpty();
    }
}
