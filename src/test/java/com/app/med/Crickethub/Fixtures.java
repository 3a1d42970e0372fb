package com.app.med.Crickethub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Test helpers: the app and its SDK keep process-wide singletons, which outlive one Robolectric
 * test; clearing them after each test lets the next application start them afresh.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /**
     * Each test gets a new application, but statics survive it, so the next test would otherwise
     * reuse a queue or service bound to the old one.
     */
    public static void resetStatics() throws Exception {
        setStatic(VolleyRequestQueue.class, "mRequestQueue", null);
        Class<?> service = Class.forName("com.talvonix.android.TransactionService");
        Object old = field(service, "instance").get(null);
        // The service's looper is quit before the instance is dropped, so its thread ends with the
        // test. When no instance was ever created, there is nothing to quit.
        if (old != null) {
            ((Looper) field(service, "looper").get(old)).quit();
        }
        setStatic(service, "instance", null);
        setStatic(Class.forName("com.talvonix.android.AppConfig"), "instance", null);
        setStatic(Class.forName("com.talvonix.android.AgentStore"), "instance", null);
    }

    /** Points the SDK's tracker URLs (AnalyticsUtil's public fields) at the stand-in server. */
    public static void pointTracker(StandInServer server) throws Exception {
        Class<?> util = Class.forName("com.talvonix.android.AnalyticsUtil");
        // Every URL comes from server.url, so only the path is fixed and the host and port follow
        // the running server.
        setStatic(util, "registerUrl", server.url("/intf/a/1/new"));
        setStatic(util, "logUrl", server.url("/intf/a/1/log"));
        setStatic(util, "fcmTokenUrl", server.url("/intf/a/1/fcmtoken"));
        setStatic(util, "hitUrl", server.url("/NewSDKHit.php"));
        // the running SDK already copied the log URL into its config
        Class<?> config = Class.forName("com.talvonix.android.AppConfig");
        // setAccessible lets this call getInstance whatever its access. The returned config is the
        // one whose logUploadUrl is overwritten.
        Method getInstance = config.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        field(config, "logUploadUrl").set(getInstance.invoke(null), server.url("/intf/a/1/log"));
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time: 15000 ms from now.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled before each check, so posted callbacks have run before the
            // condition is read.
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The 20 ms pause lets background threads make progress between checks.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }

    /**
     * getDeclaredField finds only fields declared on owner itself, never inherited ones. A renamed
     * field throws NoSuchFieldException.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
