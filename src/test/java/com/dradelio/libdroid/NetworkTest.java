package com.dradelio.libdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dradelio.glyph.AppHost;
import com.dradelio.libdroid.network.AsyncImageLoader;
import com.dradelio.libdroid.network.AsyncLocationResolver;
import com.dradelio.libdroid.network.MultipartNetworkOperationBuilder;
import com.dradelio.libdroid.network.NetworkRequest;
import com.dradelio.libdroid.network.RequestCallback;
import com.dradelio.libdroid.network.SimpleImageCache;
import com.dradelio.libdroid.network.TimedImageCache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Requests, image loading and redirects, served by a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private HttpServer server;
    private String base;
    /** What the server received, one "METHOD path" a request, plus the last posted body. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String postedType;
    private volatile byte[] postedBody;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestMethod() + " " + path);
                byte[] body = new byte[0];
                int status = 200;
                if (path.equals("/upload")) {
                    postedType = exchange.getRequestHeaders().getFirst("Content-Type");
                    postedBody = readAll(exchange.getRequestBody());
                    body = "stored".getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/image.png")) {
                    body = png(4, 2);
                } else if (path.equals("/short")) {
                    status = 302;
                    exchange.getResponseHeaders().add("Location", base + "/moved");
                } else if (path.equals("/moved")) {
                    status = 301;
                    exchange.getResponseHeaders().add("Location", base + "/final");
                } else if (path.equals("/relative")) {
                    status = 302;
                    exchange.getResponseHeaders().add("Location", "moved");
                } else if (path.startsWith("/loop-")) {
                    status = 302;
                    exchange.getResponseHeaders().add("Location", base + (path.equals("/loop-a") ? "/loop-b" : "/loop-a"));
                }
                boolean noBody = body.length == 0 || exchange.getRequestMethod().equals("HEAD");
                exchange.sendResponseHeaders(status, noBody ? -1 : body.length);
                if (!noBody) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestsPostImagesLoadAndRedirectsResolve() throws Exception {
        // Multipart post: a text field and a file, split by the boundary named in the header.
        MultipartNetworkOperationBuilder builder = new MultipartNetworkOperationBuilder();
        builder.addField("name", "Glyph ü");
        builder.addFile("log", "log.bin", new byte[] {1, 2, 3}, "application/octet-stream");
        final List<String> responses = new CopyOnWriteArrayList<>();
        new NetworkRequest(base + "/upload").execute(builder.build(), new RequestCallback() {
            @Override
            protected void onCompletion(String response) {
                responses.add(response);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return !responses.isEmpty(); }
        });
        assertEquals(Collections.singletonList("stored"), responses);
        assertTrue(requests.contains("POST /upload"));
        assertTrue(postedType, postedType.startsWith("multipart/form-data"));
        String boundary = postedType.substring(postedType.indexOf("boundary=") + "boundary=".length());
        String body = new String(postedBody, StandardCharsets.UTF_8);
        assertEquals("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"name\"\r\n"
                + "Content-type: text/plain; charset=utf-8\r\n\r\n"
                + "Glyph ü\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"log\"; filename=\"log.bin\"\r\n"
                + "Content-type: application/octet-stream\r\n\r\n"
                + "\u0001\u0002\u0003\r\n"
                + "--" + boundary + "--\r\n", body);

        // Image: downloaded into the view and kept in the cache, so the next load needs no request.
        Application app = RuntimeEnvironment.getApplication();
        SimpleImageCache cache = new SimpleImageCache();
        AsyncImageLoader.setCache(cache);
        Bitmap shown = ((BitmapDrawable) loadAndWait(base + "/image.png").getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(2, shown.getHeight());
        assertNotNull(cache.getImageForUrl(base + "/IMAGE.png"));
        ImageView second = new ImageView(app);
        AsyncImageLoader.load(base + "/image.png", second);
        assertNotNull(second.getDrawable());
        assertEquals(1, count("GET /image.png"));

        // A timed cache serves the image while it is fresh; once its time is up it is downloaded again.
        AsyncImageLoader.setCache(new TimedImageCache(60000, 5));
        loadAndWait(base + "/image.png");
        ImageView fresh = new ImageView(app);
        AsyncImageLoader.load(base + "/image.png", fresh);
        assertNotNull(fresh.getDrawable());
        assertEquals(2, count("GET /image.png"));
        AsyncImageLoader.setCache(new TimedImageCache(-1, 5));
        loadAndWait(base + "/image.png");
        loadAndWait(base + "/image.png");
        assertEquals(4, count("GET /image.png"));
        AsyncImageLoader.setCache(null);

        // Redirects: followed hop by hop to the final address, a relative one from the address it
        // came from; two addresses that redirect to each other end at the second.
        assertEquals(base + "/short -> " + base + "/final", resolve(base + "/short"));
        assertEquals(base + "/relative -> " + base + "/final", resolve(base + "/relative"));
        assertEquals(base + "/loop-a -> " + base + "/loop-b", resolve(base + "/loop-a"));
        assertEquals(1, count("HEAD /loop-a"));
    }

    /** Resolves the address and waits for the callback's "source -> location". */
    private static String resolve(String url) throws Exception {
        final List<String> resolved = new CopyOnWriteArrayList<>();
        AsyncLocationResolver.resolve(url, new AsyncLocationResolver.Callback() {
            @Override
            public void onLocationResolved(String source, String location) {
                resolved.add(source + " -> " + location);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return !resolved.isEmpty(); }
        });
        return resolved.get(0);
    }

    /** Loads the image into a new view and waits until the view shows it. */
    private static ImageView loadAndWait(String url) throws Exception {
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        AsyncImageLoader.load(url, view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return view.getDrawable() != null; }
        });
        return view;
    }

    private int count(String request) {
        return Collections.frequency(requests, request);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            AppHost.idle();
        }
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
