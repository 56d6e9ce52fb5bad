package com.braberel.android.services;

import android.support.annotation.NonNull;

/**
 * Sleeps sleepTime ms on its own thread, then reports to the callback once, saying whether it was
 * cancelled.
 */
class DelayRunnable implements Runnable {

    private boolean cancel;

    private long sleepTime;

    private Callback callback;

    private Thread thread;

    public DelayRunnable(long sleepTime, @NonNull Callback callback) {
        this.sleepTime = sleepTime;
        this.callback = callback;
    }

    public void start() {
        cancel = false;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Call only after start(), since thread is set there.
     */
    public void cancel() {
        cancel = true;
        if (thread.isAlive()) {
            thread.interrupt();
        }
    }

    public interface Callback {
        void onComplete(boolean cancelled);
    }

    @Override
    public void run() {
        try {
            Thread.sleep(sleepTime);
            callback.onComplete(cancel);
        } catch (InterruptedException e) {
            // An interrupt during the sleep counts as cancelled.
            callback.onComplete(true);
        }
    }
}
