package cn.teltaren.android.qtapplib.thread;

import java.util.concurrent.Callable;

/**
 * A named task that produces a value. It can be posted to {@link ThreadPoolManager} as a Runnable,
 * or used as a Callable; after a run the value is kept and returned by {@link #getResult()}.
 *
 * @param <T> result type
 */
public abstract class BasicTask<T> implements Runnable, Callable<T> {

    private final String name;
    private volatile T result;

    public BasicTask(String name) {
        this.name = name;
    }

    /**
     * The work itself.
     */
    public abstract T runTask();

    @Override
    public void run() {
        result = runTask();
    }

    @Override
    public T call() {
        result = runTask();
        return result;
    }

    /**
     * The value of the last completed run, or null before the first one.
     */
    public T getResult() {
        return result;
    }

    public String getName() {
        return name;
    }
}
