/*
 * Singleton whose countdowns all run through one main-looper Handler, so callbacks arrive on the
 * main thread. Each TDelayTask reposts itself every second until its count reaches zero, and the
 * map ties each key to its live task so that remove and delayRun can cancel it.
 */
package com.xxx.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Countdowns by key on the main thread: each second the task's left seconds are reported, and at
 * zero the runnable runs. A new countdown under a key replaces the old one.
 */
public class GlobalTimer {
    private static GlobalTimer instance;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, TDelayTask> tasks = new HashMap<String, TDelayTask>();

    public static GlobalTimer getInstance() {
        if (instance == null) {
            instance = new GlobalTimer();
        }
        return instance;
    }

    public void delayRun(String key, int secs, TTimerRunnable runnable) {
        remove(key);
        TDelayTask task = new TDelayTask(key, secs, runnable);
        tasks.put(key, task);
        // The first tick is posted with no delay, so the full count is reported first; e.g. secs 3
        // reports 3, 2 and 1 a second apart and runs the runnable about 3 seconds after the start,
        // while secs 0 runs it at once with no report.
        handler.post(task);
    }

    public void remove(String key) {
        TDelayTask task = tasks.remove(key);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    public void destroy() {
        // Drops every pending tick, together with anything else posted to this handler.
        handler.removeCallbacksAndMessages(null);
        tasks.clear();
    }

    public interface TTimerRunnable extends Runnable {
        void onLeftTimeChanged(TDelayTask task);
    }

    public class TDelayTask implements Runnable {
        /**
         * Public so a listener can read or change the count during onLeftTimeChanged; the
         * decrement comes after the callback.
         */
        public int leftSecs;
        private String key;
        private TTimerRunnable runnable;

        TDelayTask(String key, int secs, TTimerRunnable runnable) {
            this.key = key;
            this.leftSecs = secs;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            if (leftSecs <= 0) {
                // The task removes its own key before running, so the runnable can start a new
                // countdown under the same key.
                tasks.remove(key);
                runnable.run();
                return;
            }
            runnable.onLeftTimeChanged(this);
            leftSecs--;
            handler.postDelayed(this, 1000);
        }
    }
}
