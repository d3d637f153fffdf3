package cn.teltaren.android.qtapplib.thread;

import android.util.Log;

/**
 * A named unit of work for {@link ThreadPoolManager}. The optional parameter given to
 * {@link #setParameter(Object)} is handed to {@link #doTask(Object)} when the task runs.
 *
 * @param <T> type of the parameter
 */
public abstract class ThreadPoolTask<T> implements Runnable {

    private static final String TAG = "ThreadPoolTask";

    private final String name;
    private volatile T parameter;

    public ThreadPoolTask(String name) {
        this.name = name;
    }

    /**
     * The work itself; runs on the thread the task was posted to.
     */
    public abstract void doTask(T parameter);

    public String getName() {
        return name;
    }

    /**
     * Sets the value passed to doTask. Set it before posting the task.
     */
    public void setParameter(T parameter) {
        this.parameter = parameter;
    }

    public T getParameter() {
        return parameter;
    }

    /**
     * Runs doTask with the current parameter. An exception thrown by the task is logged and does
     * not reach the pool thread, so one failing task cannot stop the ones queued after it.
     */
    @Override
    public void run() {
        try {
            doTask(parameter);
        } catch (RuntimeException e) {
            Log.e(TAG, "task " + name + " failed", e);
        }
    }

    /** 投递到长任务线程池 */
    public void postLongTask() {
        ThreadPoolManager.postLongTask(this);
    }

    /** 投递到短任务线程池 */
    public void postShortTask() {
        ThreadPoolManager.postShortTask(this);
    }

    /** 投递到主线程执行 */
    public void postMainThread() {
        ThreadPoolManager.postMainThread(this);
    }

    @Override
    public String toString() {
        return "ThreadPoolTask[" + name + "]";
    }
}
