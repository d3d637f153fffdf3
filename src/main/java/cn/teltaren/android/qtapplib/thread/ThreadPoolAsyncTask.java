package cn.teltaren.android.qtapplib.thread;

import android.util.Log;

/**
 * A named background task with a main-thread completion step, run through
 * {@link ThreadPoolManager#postAsyncTask(ThreadPoolAsyncTask)}. doInBackground runs on a pool
 * thread with the parameters given to the constructor; its result is then passed to
 * onPostExecute on the main thread.
 *
 * @param <Params>   parameter type
 * @param <Progress> progress type (kept for symmetry with AsyncTask)
 * @param <Result>   result type
 */
public abstract class ThreadPoolAsyncTask<Params, Progress, Result> {

    private static final String TAG = "ThreadPoolAsyncTask";

    private final String name;
    private final Params[] params;

    @SafeVarargs
    public ThreadPoolAsyncTask(String name, Params... params) {
        this.name = name;
        this.params = params;
    }

    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the main thread with the value doInBackground returned. Does nothing by default.
     */
    protected void onPostExecute(Result result) {
    }

    public String getName() {
        return name;
    }

    /**
     * Body run on the pool thread: the background step, then the result is posted to the main
     * thread. A failed background step is logged and onPostExecute is skipped.
     */
    final Runnable asRunnable() {
        return new NamedRunnable(name) {
            @Override
            public void run() {
                final Result result;
                try {
                    result = doInBackground(params);
                } catch (RuntimeException e) {
                    Log.e(TAG, "task " + name + " failed", e);
                    return;
                }
                ThreadPoolManager.postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        };
    }
}
