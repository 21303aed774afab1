/*
 * Exercises JSONClient against a local HTTP server started for each test. The /echo handler
 * replies with the request method, its Cookie header and its body joined by "|", and always sets a
 * session cookie. call runs the client on the thread pool and keeps idling the main looper until
 * its callback has a result, so assertions compare the exact echoed text.
 */
package com.iu.jsonListener;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONClientTest {

    HttpServer server;
    String base;

    /** /echo answers "METHOD|Cookie header|body" and sets a session cookie. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies the whole request body; read returns -1 at the end, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] reply = (exchange.getRequestMethod() + "|" + (cookie == null ? "" : cookie) + "|"
                    + body.toString("UTF-8")).getBytes(UTF_8);
            // Every echo reply sets sid=abc, so a later request shows whether the client sent it
            // back.
            exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A new default CookieManager per test keeps a cookie stored by one test out of the next.
        CookieHandler.setDefault(new CookieManager());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String call(String method, Map<String, String> map, String url) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // The callback stores the response text; the URL is the task's only parameter.
        new JSONClient(RuntimeEnvironment.getApplication(), result::set, method, map)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        // Robolectric delivers the task's result through the main looper, so the looper is idled
        // while waiting; after 10 seconds without a result, null is returned.
        long deadline = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result.get();
    }

    @Test
    public void getKeepsTheSessionCookie() throws Exception {
        // The first GET carries no cookie; the second sends back the sid set by the first. An
        // unknown path gives an empty result.
        assertEquals("GET||", call("Get", null, base + "/echo/"));
        assertEquals("GET|sid=abc|", call("Get", null, base + "/echo/?page=1"));
        assertEquals("", call("Get", null, base + "/missing/"));
    }

    @Test
    public void postSendsAnEncodedForm() throws Exception {
        // A LinkedHashMap keeps insertion order, so the form fields are sent in a predictable
        // order.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("title", "a b&c");
        map.put("id", "5");
        // The method name is sent in upper case, and the form is URL-encoded: the space becomes
        // "+" and "&" becomes "%26".
        assertEquals("POST||title=a+b%26c&id=5", call("Post", map, base + "/echo/"));
    }
}
