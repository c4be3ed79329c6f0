package com.garleno.sharedlibrary;

// This class represents a task that is repeated with a fixed delay on the main thread while running
public abstract class Task {
    long delay = 0;
    boolean running = false;

    public Task(long delay) {
        this.delay = delay;
    }

    public void stop() {
        running = false;
        // A run still waiting for its delay would otherwise go on as a second loop after start().
        StaticApp.getHandler().removeCallbacks(mRunnableTask);
    }

    public void start() {
        if (!running) {
            running = true;
            StaticApp.getHandler().post(mRunnableTask);
        }
    }

    // Implement this method
    protected abstract void task();

    /**
     * task() runs before the running check, so a stop() called inside task() prevents the next
     * post.
     */
    Runnable mRunnableTask = new Runnable() {
        @Override
        public void run() {
            task();
            if (running) {
                // The delay counts from the end of task(), so the period is delay plus task() run
                // time.
                StaticApp.getHandler().postDelayed(this, delay);
            }
        }
    };
}
