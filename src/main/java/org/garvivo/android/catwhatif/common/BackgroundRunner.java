/*
 * Runs work off the main thread on one long-lived worker HandlerThread and posts results back to
 * the main looper. Both handlers are created once in the static initializer on first use of the
 * class. Because there is a single worker, background tasks run one at a time in the order they
 * were posted.
 */
package org.garvivo.android.catwhatif.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class BackgroundRunner {
    private static final HandlerThread workerThread;
    private static final Handler workerHandler;
    private static final Handler mainHandler;

    static {
        // Started at class load and never quit, so the worker thread lives for the rest of the
        // process.
        workerThread = new HandlerThread("PesoWorkerThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public interface BackgroundTask {
        boolean prepare(); //返り値がfalseの場合applyResultは呼ばれない
        void applyResult();
    }

    public interface DelayedTask {
        void run();
    }



    /**
     * prepare runs on the worker thread; applyResult is posted to the main thread only when
     * prepare returns true, so UI code belongs in applyResult.
     */
    public static void runInBackground(final BackgroundTask task) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if(task.prepare()){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.applyResult();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the task on the main thread after the delay. No token is kept, so a posted task cannot
     * be cancelled through this class.
     */
    public static void postDelayed(final DelayedTask task, final long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, delayMillis);
    }

    public static void postToMain(final Runnable runnable){
        mainHandler.post(runnable);
    }
}
