package hk.drarenix.ckc.ckcpinyinsearch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.nikartm.button.FitButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import ckcservice.PinyinService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in tests: the web service stand-in, the passing of time, a new process. */
final class Host {
    private static PinyinService service;
    private static Application picassoApplication;

    private Host() {
    }

    private static PinyinService start(int port) {
        try {
            return new PinyinService(Paths.get("stubs/service"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the stand-in once, on a free loopback port, and points AppSetting at it (before AppSetting loads). */
    static synchronized PinyinService service() {
        if (service == null) {
            service = start(0);
            System.setProperty("ckc.service", service.url());
        }
        return service;
    }

    /** Stops the stand-in while the runnable runs, then starts it again on the same port. */
    static void serviceDown(Runnable whileDown) {
        int port = java.net.URI.create(service().url()).getPort();
        service.stop();
        try {
            whileDown.run();
        } finally {
            service = start(port);
        }
    }

    /** Puts a server that answers every request with status 200 and this body in the stand-in's place while the runnable runs. */
    static void serviceAnswers(String body, Runnable meanwhile) {
        int port = java.net.URI.create(service().url()).getPort();
        serviceDown(() -> {
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            try {
                meanwhile.run();
            } finally {
                server.stop(0);
            }
        });
    }

    /** Waits until the tasks Async has queued so far have run and handed on their results. */
    static void settle() {
        boolean[] done = {false};
        Async.execute(new Async.Task<Object>() {
            @Override
            public Object doAsync() {
                return null;
            }

            @Override
            public void doSync(Object result) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /**
     * Starts Picasso's provider, and a fresh Picasso once per test, as a new process would: Picasso is a
     * process-wide singleton whose threads outlive a test, so the last test's is shut down before this
     * test's first image loads, and the work it leaves for the main thread (unregistering its receiver
     * from the last test's application) is dropped.
     */
    static void picasso() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (app == picassoApplication) return;
        picassoApplication = app;
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Picasso last = (Picasso) singleton.get(null);
            if (last == null) return;
            singleton.set(null, null);
            last.shutdown();
            Field handler = Picasso.class.getDeclaredField("HANDLER");
            handler.setAccessible(true);
            ((Handler) handler.get(null)).removeCallbacksAndMessages(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's network, connected or not. */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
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

    /** A new process: AppSetting's static first-run flag is true again. */
    static void newProcess() throws Exception {
        java.lang.reflect.Field flag = AppSetting.class.getDeclaredField("FIRST_TIME_RUN");
        flag.setAccessible(true);
        flag.setBoolean(null, true);
    }

    /** The shown FitButton labelled so, in the activity's window, other than the S1 to S3 displays. */
    static FitButton button(Activity activity, String label) {
        FitButton found = find(activity.getWindow().getDecorView(), label);
        assertTrue("no button " + label, found != null);
        return found;
    }

    /** Taps the shown FitButton labelled so, then lets the main looper run. */
    static void tap(Activity activity, String label) {
        button(activity, label).performClick();
        idle(0);
    }

    /** The text of the activity's custom action bar title. */
    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.actionbar_textview)).getText().toString();
    }

    /** The texts of the TextViews (FitButton labels among them) in a view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static FitButton find(View view, String label) {
        int id = view.getId();
        if (view instanceof FitButton && view.isShown() && ((FitButton) view).getText().equals(label)
                && id != R.id.S1 && id != R.id.S2 && id != R.id.S3) {
            return (FitButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FitButton found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
