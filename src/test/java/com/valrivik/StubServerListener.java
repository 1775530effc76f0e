package com.valrivik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the server stand-in once per test JVM (surefire listener, pom.xml) before any test class
 * touches com.valrivik.utils.Const, and points Const at it (system property valrivik.server); its
 * data folder is in valrivik.server.data. Also the waits tests need for the app's network calls.
 */
public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        File dir = Files.createTempDirectory("stubserver").toFile();
        StubServer server = new StubServer();
        server.start(0, dir);
        System.setProperty("valrivik.server.data", dir.getPath());
        System.setProperty("valrivik.server", "http://localhost:" + server.getPort());
    }

    /**
     * FileProvider keeps the folders it resolved in a static cache, while Robolectric gives each
     * test new ones: forget them, as a new app process would.
     */
    static void forgetFileProviderPaths() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The stand-in's data folder. */
    static File data(String path) {
        return new File(System.getProperty("valrivik.server.data"), path);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Sets up server-side state as a client would: a form POST, returning the reply's text. */
    static String post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("valrivik.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }
}
