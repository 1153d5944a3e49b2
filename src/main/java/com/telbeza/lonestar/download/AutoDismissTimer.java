package com.telbeza.lonestar.download;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onTimeout when progress is not updated within the timeout,
 * and onReset when progress arrives again after a timeout.
 */
public abstract class AutoDismissTimer {

    /**
     * Main-thread handler that schedules the timeout.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Timeout in milliseconds.
     */
    private final long timeoutMillis = 90 * 100;

    /**
     * Flag to check expiry.
     */
    private boolean expired;

    /**
     * Integer for progress.
     */
    private int progress;

    /**
     * Called when progress arrives after a timeout.
     */
    public abstract void onReset();

    /**
     * Called when no progress arrives within the timeout.
     */
    public abstract void onTimeout();

    /**
     * The runnable object.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against a second onTimeout; setExpired(true) also suppresses a pending
            // timeout.
            if (!expired) {
                // Set before onTimeout so that the next setProgress calls onReset.
                expired = true;
                onTimeout();
            }
        }
    };

    /**
     * @return the last reported progress
     */
    public final int getProgress() {
        return progress;
    }

    /**
     * @param expired to change expired state.
     */
    public final void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * @param progress new progress; the timeout restarts unless it is 100.
     */
    public final void setProgress(int progress) {

        this.progress = progress;

        if (expired) {
            expired = false;
            onReset();
        }
        // Drops any pending timeout so only one is ever scheduled. Each update restarts the full
        // 9000 ms window (90 * 100).
        handler.removeCallbacks(timeoutRunnable);
        // At exactly 100 no timeout is scheduled, so reaching 100 never triggers onTimeout.
        if (this.progress != 100) {
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }
}
