package com.yy.small.pluginmanager;

import android.util.Log;

/**
 * Acts as a one-shot gate: block waits up to timeoutMs for unblock, and reset re-arms it.
 */
public class ThreadBlocker {
    private static final String TAG = "ThreadBlocker";
    private volatile int state;
    private static final int STATE_IDLE = 0;
    private static final int STATE_WAITING = 1;
    private static final int STATE_UNBLOCKED = 2;
    private final long timeoutMs;

    public static final long DEFAULT_TIMEOUT_MS = 60000L;

    public ThreadBlocker(long timeoutMs) {
        state = STATE_IDLE;
        this.timeoutMs = timeoutMs;
    }

    public void reset() {
        state = STATE_IDLE;
    }

    public synchronized void unblock() {
        Log.i(TAG, "unblocked");
        // Once the gate is unblocked, later calls only log, and block returns at once until reset.
        if (state != STATE_UNBLOCKED) {
            state = STATE_UNBLOCKED;
            notifyAll();
        }
    }

    /**
     * Waits only from idle. It returns true both when unblocked and on timeout, and false only if
     * the wait throws, such as on interrupt. A timeout leaves the state at waiting, so later calls
     * return immediately.
     */
    public synchronized boolean block() {
        boolean success = true;
        if (state == STATE_IDLE) {
            Log.i(TAG, "waiting");
            try {
                state = STATE_WAITING;
                wait(timeoutMs);
            } catch (Exception ex) {
                state = STATE_UNBLOCKED;
                success = false;
            }
        }
        return success;
    }
}
