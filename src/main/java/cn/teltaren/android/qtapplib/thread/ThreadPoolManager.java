package cn.teltaren.android.qtapplib.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理
 * <p>
 * Long tasks (network, disk, anything that may block for a while) get a thread each from a
 * growing pool, so they never wait behind one another. Short tasks share a small fixed pool and
 * queue up. Main-thread tasks go through a Handler on the main looper. All post methods are
 * static; {@link #getInstance()} exists for callers that reach them through the instance.
 */
public class ThreadPoolManager {

    private static final int SHORT_POOL_SIZE =
            Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static volatile ThreadPoolManager instance;

    private final ExecutorService longExecutor;
    private final ExecutorService shortExecutor;
    private final Handler mainHandler;

    private ThreadPoolManager() {
        longExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new NamedThreadFactory("long"));
        shortExecutor = new ThreadPoolExecutor(SHORT_POOL_SIZE, SHORT_POOL_SIZE, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("short"));
        ((ThreadPoolExecutor) shortExecutor).allowCoreThreadTimeOut(true);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs a task that may block for a long time. A null task is ignored.
     */
    public static void postLongTask(Runnable task) {
        if (task != null) {
            getInstance().longExecutor.execute(task);
        }
    }

    /**
     * Runs a quick task on the shared short-task pool. A null task is ignored.
     */
    public static void postShortTask(Runnable task) {
        if (task != null) {
            getInstance().shortExecutor.execute(task);
        }
    }

    /**
     * Runs the task on the main thread, after whatever is already queued there. A null task is
     * ignored.
     */
    public static void postMainThread(Runnable task) {
        if (task != null) {
            getInstance().mainHandler.post(task);
        }
    }

    /**
     * Runs the background step of the task on the short-task pool and its completion on the main
     * thread. A null task is ignored.
     */
    public static void postAsyncTask(ThreadPoolAsyncTask<?, ?, ?> task) {
        if (task != null) {
            getInstance().shortExecutor.execute(task.asRunnable());
        }
    }

    /**
     * Sleeps the calling thread. An interrupt ends the sleep early and leaves the thread's
     * interrupt flag set.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger(1);

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "pool-" + prefix + "-" + count.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }
}
