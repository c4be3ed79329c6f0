/*
 * Repeats task() on the app's shared executor. start runs it at once, and each run reschedules
 * itself after delay milliseconds while running stays true, so the delay counts from the end of
 * one run to the start of the next.
 */
package com.garleno.sharedlibrary;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class AsyncTask extends Task {
    public AsyncTask(long delay) {
        super(delay);
    }

    /**
     * The latest pending run, cancelled by stop with cancel(false), which lets a run already
     * executing finish.
     */
    private ScheduledFuture<?> nextRun;

    private Runnable mRunnableTask = new Runnable() {
        @Override
        public void run() {
            task();
            if (running) {
                nextRun = StaticApp.getInstance().executorService.schedule(this, delay, TimeUnit.MILLISECONDS);
            }
        }
    };

    @Override
    public void start() {
        // The running guard keeps a second start from launching a parallel loop.
        if (!running) {
            running = true;
            StaticApp.getInstance().executorService.execute(mRunnableTask);
        }
    }

    @Override
    public void stop() {
        super.stop();
        // A run still waiting for its delay would otherwise go on as a second loop after start().
        if (nextRun != null) {
            nextRun.cancel(false);
        }
    }

    @Override
    protected abstract void task();
}
