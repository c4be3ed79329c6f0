package com.garleno.sharedlibrary;

import android.support.v7.app.AppCompatActivity;

/**
 * Calls render() on the main thread every 100 ms while the activity is resumed.
 */
public abstract class PeriodicRenderingActivity extends AppCompatActivity {
    private Task renderTask = new Task(100) {
        @Override
        protected void task() {
            render();
        }
    };

    protected abstract void render();

    @Override
    protected void onResume() {
        super.onResume();
        renderTask.start();
    }

    @Override
    protected void onPause() {
        renderTask.stop();
        super.onPause();
    }
}
