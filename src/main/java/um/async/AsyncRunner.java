/*
 * Sets up, once per process, a pool size derived from the processor count, a named background
 * HandlerThread with a handler on its looper, and a handler on the main looper; postDelayed then
 * uses the main handler to run work later on the main thread.
 */
package um.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

public class AsyncRunner {

    // Background pool size, min is 1, max is 6. (cpu count - 1)
    private static int poolSize = 1;

    private static DefaultExecutor executor;

    private static HandlerThread thread;

    private static Handler workHandler;

    private static Handler mainHandler;

    private static MessageQueue messageQueue;

    private static boolean initialized = false;


    public static void init() {
        if (initialized) {
            return;
        }
        // Example: 8 processors give 7, clamped to 6; 1 processor gives 0, raised to 1.
        poolSize = Runtime.getRuntime().availableProcessors() - 1;
        if (poolSize < 1) {
            poolSize = 1;
        }
        if (poolSize > 6) {
            poolSize = 6;
        }
        executor = new DefaultExecutor();
        thread = new HandlerThread("gamehall-single-async-thread");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        messageQueue = Looper.myQueue();
        initialized = true;
    }

    /**
     * Runs the task on the main thread after delay milliseconds; mainHandler is only assigned in
     * init, so init must have run first.
     */
    public static void postDelayed(Runnable task, long delay) {
        mainHandler.postDelayed(task, delay);
    }

    private static class DefaultExecutor extends AbstractExecutor {

    }
}
