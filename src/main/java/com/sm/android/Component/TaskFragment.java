/*
 * Runs a background loop that sleeps one second, counts up and publishes the count modulo 100,
 * until it is cancelled. The Activity hears the start, each tick, the cancel and the finish
 * through TaskCallbacks. Because the instance is retained, a running task survives a configuration
 * change. onAttach connects the callbacks to the new Activity and onDetach clears them, and each
 * callback checks for null in between.
 */
package com.sm.android.Component;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

/**
 * A retained fragment without a view that ticks once a second in the background until it is
 * cancelled, reporting each tick to its Activity (the card viewer's auto-play).
 */
public class TaskFragment extends Fragment {

    private static final long TICK_MS = 1000;

    public interface TaskCallbacks {
        void onPreExecute();

        void onProgressUpdate(int percent);

        void onCancelled();

        void onPostExecute();
    }

    private TaskCallbacks mCallbacks;
    private TickTask task;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof TaskCallbacks)) {
            // Fails at attach time instead of on the first tick.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mCallbacks = (TaskCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /** Starts ticking; a run already going is replaced. */
    public void start() {
        // Cancels first so that the old loop stops ticking before a new one starts.
        cancel();
        task = new TickTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        if (task != null) {
            // false lets the current sleep run out; the loop then sees the flag and ends within a
            // second, and AsyncTask calls onCancelled instead of onPostExecute.
            task.cancel(false);
            task = null;
        }
    }

    private class TickTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            if (mCallbacks != null) {
                mCallbacks.onPreExecute();
            }
        }

        @Override
        protected Void doInBackground(Void... ignore) {
            int tick = 0;
            while (!isCancelled()) {
                SystemClock.sleep(TICK_MS);
                tick++;
                // Reports 1, 2, … 99, 0, 1, …: after 150 ticks the value is 50.
                publishProgress(tick % 100);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... percent) {
            // A tick published just before cancelling is dropped.
            if (mCallbacks != null && !isCancelled()) {
                mCallbacks.onProgressUpdate(percent[0]);
            }
        }

        @Override
        protected void onCancelled() {
            if (mCallbacks != null) {
                mCallbacks.onCancelled();
            }
        }

        @Override
        protected void onPostExecute(Void ignore) {
            if (mCallbacks != null) {
                mCallbacks.onPostExecute();
            }
        }
    }
}
