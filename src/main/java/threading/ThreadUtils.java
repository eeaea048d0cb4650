/*
 * Keeps one cached thread pool and one main-looper Handler for the whole process. The pool reuses
 * idle threads or starts new ones. Main-thread work is always queued, even when the caller is
 * already on the main thread.
 */
package threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on a shared background pool, or posts it to the main thread. */
public class ThreadUtils {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runInBackground(Runnable task) {
        POOL.execute(task);
    }

    public static void runOnMainThread(Runnable task) {
        MAIN.post(task);
    }
}
