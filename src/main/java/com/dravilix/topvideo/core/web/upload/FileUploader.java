/*
 * Sends one local file as the raw body of an HTTP POST and reports the server's answer. Each
 * upload call starts its own thread, so the callback runs on that worker thread, not on the
 * caller's. Headers come from FileInfo, the file is streamed into the connection, and the response
 * body is read back as UTF-8 text. Any exception ends the attempt, and the callback gets the
 * status reached so far with the exception's message.
 */
package com.dravilix.topvideo.core.web.upload;

import com.dravilix.base.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a file's bytes with its headers on a worker thread; the callback gets the HTTP status and
 * the answer body (status -1 and the error message when no answer came).
 */
public class FileUploader {
    private static final String TAG = "FileUploader";
    /**
     * Used for both connecting and reading, so a stalled server fails the upload after 30 seconds
     * in either phase.
     */
    private static final int TIMEOUT_MS = 30000;

    public interface UploadCallback {
        void onResult(int status, String result);
    }

    public void upload(final FileInfo info, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String result;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(info.url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setDoOutput(true);
                    // Headers are optional, and entries with a null value are skipped rather than
                    // sent.
                    if (info.headers != null) {
                        for (Map.Entry<String, String> header : info.headers.entrySet()) {
                            if (header.getValue() != null) {
                                conn.setRequestProperty(header.getKey(), header.getValue());
                            }
                        }
                    }
                    // Both streams are closed even when copying fails. Closing the output ends the
                    // request body before getResponseCode is asked for.
                    OutputStream out = conn.getOutputStream();
                    InputStream in = new FileInputStream(info.filePath);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                    status = conn.getResponseCode();
                    // Statuses of 400 and above deliver their body on the error stream, which may
                    // be null, hence the check below. A missing or empty body yields an empty
                    // string.
                    InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (body != null) {
                        try {
                            copy(body, bytes);
                        } finally {
                            body.close();
                        }
                    }
                    result = new String(bytes.toByteArray(), "UTF-8");
                } catch (Exception e) {
                    Log.w(TAG, "upload " + info.url + " failed", e);
                    // String.valueOf turns a null message into the text "null" instead of
                    // throwing.
                    result = String.valueOf(e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The callback is optional. When given, it is called once per upload, after the
                // connection has been disconnected.
                if (callback != null) {
                    callback.onResult(status, result);
                }
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        // Copies in 8192-byte chunks until read returns -1 or 0, so memory use stays fixed
        // whatever the file size.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
