package hk.drarenix.ckc.ckcpinyinsearch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ckcservice.PinyinService;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part in tests: the web service stand-in, the passing of time, a new process. */
final class Host {
    private static PinyinService service;

    private Host() {
    }

    /** Starts the stand-in once, on a free loopback port, and points AppSetting at it (before AppSetting loads). */
    static synchronized PinyinService service() {
        if (service == null) {
            try {
                service = new PinyinService(Paths.get("stubs/service"), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ckc.service", service.url());
        }
        return service;
    }

    /** Lets the main looper's clock run, 100 ms a step, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
