/*
 * Test helpers that talk to the test backend server over plain HTTP on its admin paths under
 * /_stub, bypassing the proxy the app's own requests use. Tests call reset first, then drive the
 * app, use waitUntil to pump the Robolectric main looper until the app's replies are handled, and
 * read the server's stored records or SMS codes to check the outcome.
 */
package com.lanrodex.business;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tests' side of the backend stand-in (stubs/server), which Maven starts before the tests and
 * the app reaches through the JVM's proxy settings: reseed it, read what it keeps, and let the
 * main looper run until the app's answers have arrived.
 */
public final class Backend {
    /**
     * The port comes from the stub.port system property, with a fixed default when it is not set.
     */
    private static final int PORT = Integer.getInteger("stub.port", 18765);

    private Backend() {
    }

    /** Reseeds the stand-in; waits for it to come up on the first call. Sets the system's rule on file:// Uris and clears FileProvider's folders first. */
    public static void reset() throws Exception {
        // As the system has it for an app that targets API 24 or later: a file:// Uri handed to another app is fatal.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        // FileProvider keeps each authority's folders for the process; every test has new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map reached by reflection; clearing it makes FileProvider
        // read its path configuration again for the next test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The server may still be starting, so refused connections are retried every 200 ms for up
        // to a minute; any other error fails at once.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                admin("POST", "/_stub/reset");
                return;
            } catch (java.net.ConnectException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** The SMS code the stand-in sent to this phone, as its owner reads it. */
    public static String smsCode(String phone) throws Exception {
        return admin("GET", "/_stub/sms?Phone=" + phone).trim();
    }

    public static JSONArray records(String collection) throws Exception {
        return new JSONArray(admin("GET", "/_stub/records/" + collection));
    }

    /** The collection's record whose field holds this value. */
    public static JSONObject record(String collection, String field, Object value) throws Exception {
        JSONArray all = records(collection);
        // Values are compared as strings, so the number 5 matches a stored 5 or "5"; a record
        // lacking the field makes get throw.
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).get(field).toString().equals(value.toString())) return all.getJSONObject(i);
        throw new AssertionError("no record " + field + " " + value + " in " + collection);
    }

    /** Sets fields of the record whose key field holds the key: key field, key, then field, value pairs. */
    public static void set(String collection, Object... keyAndFields) throws Exception {
        StringBuilder query = new StringBuilder();
        // Pairs become a query string: set("users", "Phone", "138", "Status", 3) posts to
        // /_stub/set/users?Phone=138&Status=3.
        for (int i = 0; i < keyAndFields.length; i += 2)
            query.append(i == 0 ? "?" : "&").append(keyAndFields[i]).append('=').append(keyAndFields[i + 1]);
        admin("POST", "/_stub/set/" + collection + query);
    }

    /** Runs the main looper, advancing its clock, until the condition holds (at most 20 s). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // idleFor moves the looper clock ahead 100 ms so delayed messages run; the short sleep
            // gives network threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Once the condition holds, one last idle runs whatever is still queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String admin(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path)
                .openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(method);
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            // An empty POST body is sent by opening and closing the output stream.
            c.getOutputStream().close();
        }
        // An error status makes getInputStream throw, so a failed admin call fails the test.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
