package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work done off the main thread: onPreExecute on the main thread, doInBackground on the one
 * background thread that all tasks share (so they run one at a time, in the order started), then
 * onPostExecute with its result back on the main thread.
 */
public abstract class BackgroundTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * There is one thread for every task. A daemon thread doesn't keep the JVM, or a test run,
     * alive after the work.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });

    public Status status = Status.PENDING;

    public final void execute(Void... params) {
        // Status turns RUNNING before onPreExecute, and FINISHED only once onPostExecute has run
        // on the main thread.
        status = Status.RUNNING;
        onPreExecute();
        Handler mainThread = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Object result = doInBackground();
            // The result is handed back through the main looper, so onPostExecute may touch views.
            mainThread.post(() -> {
                onPostExecute(result);
                status = Status.FINISHED;
            });
        });
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
