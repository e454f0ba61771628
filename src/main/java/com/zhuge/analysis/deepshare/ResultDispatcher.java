/*
 * Moves a batch of RequestState results onto the thread of an Android Handler and passes each one,
 * in list order, to the subclass's handle method.
 */
package com.zhuge.analysis.deepshare;

import android.os.Handler;

import com.zhuge.analysis.deepshare.f.RequestState;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ResultDispatcher implements ResultListener {

    /**
     * It must be set before deliver is called; nothing shown assigns it, and a null handler makes
     * deliver throw.
     */
    public Handler handler;

    public ResultDispatcher() {
    }

    @Override
    public void deliver(ArrayList results) {
        // Posting returns at once, so handle runs later on the handler's thread, not on the
        // caller's.
        this.handler.post(new DeliverTask(results));
    }

    public abstract void handle(RequestState state);

    public class DeliverTask implements Runnable {

        public final ArrayList results;

        public DeliverTask(ArrayList results) {
            this.results = results;
        }

        @Override
        public void run() {
            Iterator iterator = this.results.iterator();

            while(true) {
                if(!iterator.hasNext()) {
                    return;
                }

                // Every element must be a RequestState, or the cast throws and the remaining items
                // are skipped.
                RequestState state = (RequestState)iterator.next();
                ResultDispatcher.this.handle(state);
            }
        }
    }
}
