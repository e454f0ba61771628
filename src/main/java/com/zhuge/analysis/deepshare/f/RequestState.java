/*
 * Tracks attempt counters for each request along with a snapshot of a global generation counter.
 * Callers can cap attempts with tryLock, allow a single retry with tryRetry, and use shouldRetry
 * to see whether the generation moved after snapshot.
 */
package com.zhuge.analysis.deepshare.f;

public class RequestState {

    /**
     * This is shared by all instances and marked volatile, so a change made on one thread is
     * visible to shouldRetry on other threads.
     */
    public static volatile int generation;
    public int seenGeneration;
    public int tries;
    public int retried;

    public RequestState() {
        this.tries = 0;
        this.retried = 0;
        // Records the current generation, so shouldRetry starts out false.
        this.snapshot();
    }

    public int getTries() {
        synchronized(this) {
            return this.tries;
        }
    }

    public int getRetried() {
        synchronized(this) {
            return this.retried;
        }
    }

    // True once the global generation has moved past the one recorded by snapshot().
    public boolean shouldRetry() {
        boolean changed;
        if(this.seenGeneration != generation) {
            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    public synchronized boolean tryLock() {
        boolean allowed;
        // Tries start at 0 and the check is tries > 20, so 21 calls succeed before the 22nd is
        // refused.
        if(this.tries > 20) {
            allowed = false;
        } else {
            ++this.tries;
            allowed = true;
        }

        return allowed;
    }

    public synchronized boolean tryRetry() {
        boolean allowed;
        // Exactly one call per instance succeeds; every later call returns false.
        if(this.retried > 0) {
            allowed = false;
        } else {
            ++this.retried;
            allowed = true;
        }

        return allowed;
    }

    public void onFailure() {
    }

    public void snapshot() {
        this.seenGeneration = generation;
    }
}
