/*
 * Sends a request to a complete URL whose parameters are already in its query string. It returns
 * the reply body as trimmed UTF-8 text, or "failed" when the status is not 200. postData and
 * getData differ only in the HTTP method they pass to request.
 */
package com.syrovio.vls.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostData {
    public PostData(Context context) {
    }

    public String postData(String url) throws IOException {
        return request(url, "POST");
    }

    public String getData(String url) throws IOException {
        return request(url, "GET");
    }

    private String request(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // A slow server raises SocketTimeoutException, an IOException, after 15 s to connect
            // or after 30 s with no data.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // getResponseCode throws IOException when no connection can be made, so callers see an
            // exception rather than "failed".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "failed";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").trim();
        } finally {
            // Runs on both returns and also when an exception leaves the block.
            connection.disconnect();
        }
    }
}
