/*
 * An OkHttp interceptor that logs one entry before the call proceeds and one after, including the
 * elapsed time, to a java.util.logging Logger named by the tag. Logging happens only when both the
 * global switch and this instance's level allow it; otherwise the request passes through
 * untouched. Bodies are logged from a copy of the request body and a peek of the response body, so
 * the real bodies still reach the caller.
 */
package com.mimelor.sdk.net.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each call while NetLoger is on: BASIC the request and status lines, HEADERS also the
 * headers, BODY also text bodies.
 */
public class HttpLogger implements Interceptor {

    /**
     * Each level includes everything from the level before it.
     */
    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Logger logger;
    /**
     * volatile, so a level changed on one thread is seen by the next call intercepted on an OkHttp
     * thread.
     */
    private volatile Level printLevel = Level.NONE;
    /**
     * Every message is logged at this java.util.logging level; whether it appears depends on the
     * logger's configuration.
     */
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLogger(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetLoger.isLogEnable || printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        // HEADERS and BODY both print headers; only BODY also prints bodies.
        boolean headers = printLevel != Level.BASIC;
        boolean body = printLevel == Level.BODY;

        StringBuilder sb = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (headers) {
            sb.append('\n').append(request.headers());
        }
        RequestBody requestBody = request.body();
        // Only text-like bodies are printed; a missing content type counts as not text.
        if (body && requestBody != null && isText(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            // The body is written into a local buffer and that copy is read as UTF-8.
            requestBody.writeTo(buffer);
            sb.append('\n').append(buffer.readString(UTF8));
        }
        log(sb.toString());

        // Only proceed is timed, so the figure covers the network and later interceptors but not
        // the logging above.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // The failure is logged and then rethrown, so callers still see the exception.
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        // response.request().url() can differ from the original URL after a redirect.
        sb = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.message()).append(' ')
                .append(response.request().url()).append(" (")
                .append(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)).append("ms)");
        if (headers) {
            sb.append('\n').append(response.headers());
        }
        if (body && response.body() != null && isText(response.body().contentType())) {
            // peekBody copies the body without consuming it; with Long.MAX_VALUE the whole body is
            // buffered in memory.
            sb.append('\n').append(response.peekBody(Long.MAX_VALUE).string());
        }
        log(sb.toString());
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        // Examples: "application/json;charset=utf-8" has subtype json, so it is text; "image/png"
        // is not.
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html") || subtype.contains("x-www-form-urlencoded");
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }
}
