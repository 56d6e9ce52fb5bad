/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HttpURLConnection requests. A connection that fails is error 10; any status is returned
 * with its body (the error stream for statuses of 400 and up).
 */
public class MFHttpRequester implements MediaFireHttpRequester {

    private final int connectionTimeout;
    private final int readTimeout;

    public MFHttpRequester(int connectionTimeout, int readTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public MediaFireHttpResponse get(MediaFireHttpRequest request) throws MediaFireException {
        return send("GET", request);
    }

    @Override
    public MediaFireHttpResponse post(MediaFireHttpRequest request) throws MediaFireException {
        return send("POST", request);
    }

    private MediaFireHttpResponse send(String method, MediaFireHttpRequest request) throws MediaFireException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);
            if (request.getHeaders() != null) {
                for (Map.Entry<String, Object> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                }
            }
            byte[] payload = request.getPayload();
            if (payload != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(payload.length);
                OutputStream out = connection.getOutputStream();
                out.write(payload);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new MediaFireHttpResponse(status, body.toByteArray());
        } catch (IOException e) {
            throw new MediaFireException("could not reach " + request + ": " + e, 10, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
