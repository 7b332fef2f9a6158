/*
 * Runs a JDK HttpServer on a free loopback port for the request tests. It records every request as
 * one line and answers each with the current reply string as JSON. await lets a test pump
 * Robolectric's main looper until a condition holds, since results are posted there rather than
 * returned.
 */
package com.mimelor.sdk.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test server on 127.0.0.1: records each request as "METHOD uri body" and answers reply as JSON. */
public class LoopbackServer {
    /**
     * The server's handler thread appends to this list while the test thread reads it by index, so
     * it is a CopyOnWriteArrayList.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The test thread sets this and the handler thread reads it. It must be set before any request
     * arrives, because the handler calls getBytes on it.
     */
    public volatile String reply;
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole body before replying; read returns -1 at the end of the stream,
            // which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(body.toByteArray(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The exact byte length is sent as the Content-Length, so the client reads the full
            // reply and nothing more.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper, where the request layer delivers results, until done holds. */
    public static void await(Callable<Boolean> done) throws Exception {
        // Gives the condition 10 seconds in all; after that the wait fails with an AssertionError
        // instead of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs the tasks already queued on the main looper, where callbacks land. The
            // short sleep lets the HTTP threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
