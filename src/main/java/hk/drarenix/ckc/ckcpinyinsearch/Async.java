package hk.drarenix.ckc.ckcpinyinsearch;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task's doAsync off the main thread, then its doSync on the main thread with the result.
 * Tasks run one after another on a single background thread, as Request shares one connection.
 */
class Async {

    interface Task<T> {
        T doAsync();

        void doSync(T result);
    }

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    static <T> void execute(Task<T> task) {
        executor.execute(() -> {
            T result = task.doAsync();
            new Handler(Looper.getMainLooper()).post(() -> task.doSync(result));
        });
    }
}
