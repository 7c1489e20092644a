/*
 * Stand-in for the Fast Android Networking library's request (see AndroidNetworking): the POST is
 * sent off the main thread and its answer is handed to the listener on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ANRequest {

    private final PostRequestBuilder request;

    ANRequest(PostRequestBuilder request) {
        this.request = request;
    }

    public static class PostRequestBuilder {
        final String url;
        String contentType = "application/octet-stream";
        byte[] body = new byte[0];

        public PostRequestBuilder(String url) { this.url = url; }

        public PostRequestBuilder setContentType(String contentType) { this.contentType = contentType; return this; }

        public PostRequestBuilder addByteBody(byte[] body) { this.body = body; return this; }

        /**
         * This stub ignores the tag, so nothing can cancel this request; the library, by contrast,
         * can cancel requests by tag.
         */
        public PostRequestBuilder setTag(Object tag) { return this; }

        /**
         * This stub ignores the priority, and getAsString starts a new thread for each request;
         * the library, by contrast, queues requests on an executor by priority.
         */
        public PostRequestBuilder setPriority(Priority priority) { return this; }

        public ANRequest build() { return new ANRequest(this); }
    }

    public void getAsString(final StringRequestListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                ANError error;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.body);
                    }
                    int code = connection.getResponseCode();
                    if (code / 100 == 2) {
                        response = read(connection.getInputStream());
                        error = null;
                    } else {
                        error = new ANError(code, read(connection.getErrorStream()), "responseFromServerError");
                    }
                } catch (IOException e) {
                    // In the library, a connection error's detail is connectionError alone; this
                    // stub appends the exception text.
                    error = new ANError(0, null, "connectionError: " + e);
                }
                final String answer = response;
                final ANError failure = error;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onResponse(answer);
                        } else {
                            listener.onError(failure);
                        }
                    }
                });
            }
        }, "ANRequest").start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
