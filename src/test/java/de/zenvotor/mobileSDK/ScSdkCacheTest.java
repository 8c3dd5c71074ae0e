/*
 * Tests how ScSdkCache fetches, stores and serves the player script. A local HTTP server records
 * each request path and answers with a body numbered by the request count, so a test can tell a
 * fresh download from a cached copy. getSDK delivers through a callback, so getSdk runs the main
 * looper until the next script arrives. The static fields a test changes are reset in stop.
 */
package de.zenvotor.mobileSDK;

import static de.zenvotor.mobileSDK.AdPage.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScSdkCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> delivered = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void stop() {
        // customSdkUrl and the cache-busting flag are static, so they would otherwise carry over
        // into other tests.
        ScSdkCache.customSdkUrl = null;
        ScSdkCache.ENABLE_CACHE_BUSTING = false;
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // The body numbers the requests: the first gets "window.served = 1;", the second
            // "window.served = 2;".
            byte[] body = ("window.served = " + requests.size() + ";").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // %s is filled with the package name, as the recorded path /de.dradeRel/sdk.js shows.
        ScSdkCache.customSdkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/%s/sdk.js";
        ScSdkCacheConfigurator.disablePlayerScriptUpdate(false);
        // Clearing the stored script makes the first getSdk download.
        ScSdkCache.resetCache(context);
    }

    private String getSdk() {
        int before = delivered.size();
        ScSdkCache.getSDK(context, delivered::add);
        await(() -> delivered.size() > before);
        // The entry at index before is the one this call delivered.
        return delivered.get(before);
    }

    @Test
    public void downloadsThePlayerScriptAndKeepsItADay() throws Exception {
        serve();
        // The delivered text ends in a newline that the served body lacks.
        assertEquals("window.served = 1;\n", getSdk());
        assertEquals("window.served = 1;\n", getSdk());
        // The second call was served from the cache, so the server saw only one request.
        assertEquals(1, requests.size());
        assertEquals("/de.dradeRel/sdk.js", requests.get(0));

        context.getSharedPreferences(ScSdkCache.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(ScSdkCache.TIMESTAMP_KEY, System.currentTimeMillis() - 86400001L).commit();
        assertEquals("window.served = 2;\n", getSdk());

        ScSdkCache.resetCache(context);
        assertNull(ScSdkCache.readSdkCacheFromPrefs(context));
        ScSdkCache.ENABLE_CACHE_BUSTING = true;
        assertEquals("window.served = 3;\n", getSdk());
        // With cache busting on, the request path gains ?rnd= and digits.
        assertTrue(requests.get(2), requests.get(2).matches("/de.dradeRel/sdk.js\\?rnd=\\d+"));
    }

    @Test
    public void theBuiltInScriptServesWhenUpdatesAreDisabledAndTheResourceUrlOtherwise() {
        // With updates disabled, the bundled asset is delivered without any request.
        ScSdkCacheConfigurator.disablePlayerScriptUpdate(true);
        assertEquals(AssetReaderHelper.readFile(context, "smartplay/sdk.js"), getSdk());
        assertTrue(getSdk().contains("window.SmartPlay = function (index)"));

        // Without a custom URL, the default URL has the package name in its path.
        assertEquals("https://cdn.zenvotor.net/smartplay/de.dradeRel/sdk.js", ScSdkCache.getSdkUrl(context));
        ScSdkCache.customSdkUrl = "http://127.0.0.1:1/fixed.js?v=2";
        ScSdkCache.ENABLE_CACHE_BUSTING = true;
        // The custom URL already has a query, so rnd is joined with & instead of ?.
        assertTrue(ScSdkCache.getSdkUrl(context).matches("http://127.0.0.1:1/fixed.js\\?v=2&rnd=\\d+"));
    }
}
