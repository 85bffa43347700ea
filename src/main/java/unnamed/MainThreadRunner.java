package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread (now, posted or delayed) or on one background thread.
 */
public final class MainThreadRunner {

    /** One thread, so background tasks run in the order they were handed in. */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    private MainThreadRunner() {
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Posts the task to the main thread. With runNowIfOnMainThread a call made on the main thread
     * runs it at once instead.
     */
    public static void post(Runnable task, boolean runNowIfOnMainThread) {
        if (runNowIfOnMainThread && Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler().post(task);
        }
    }

    public static void runInUiThread(Runnable task, boolean runNowIfOnMainThread) {
        post(task, runNowIfOnMainThread);
    }

    /** Runs at once on the main thread, otherwise posts to it. */
    public static void runOnMainThread(Runnable task) {
        post(task, true);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        mainHandler().postDelayed(task, delayMillis);
    }

    public static void runInUiThreadDelayed(Runnable task, long delayMillis) {
        runDelayed(task, delayMillis);
    }

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }
}
