package com.garleno.sharedlibrary;

import java.util.concurrent.TimeUnit;

public abstract class AsyncTask extends Task {
    public AsyncTask(long delay) {
        super(delay);
    }

    private Runnable mRunnableTask = new Runnable() {
        @Override
        public void run() {
            task();
            if (running) {
                StaticApp.getInstance().executorService.schedule(this, delay, TimeUnit.MILLISECONDS);
            }
        }
    };

    @Override
    public void start() {
        if (!running) {
            running = true;
            StaticApp.getInstance().executorService.execute(mRunnableTask);
        }
    }

    @Override
    protected abstract void task();
}
