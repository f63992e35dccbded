/*
 * Uploads one file as the raw body of an HTTP POST over a plain or TLS socket, starting at
 * info.startOffset, and reports progress, cancellation, completion or failure through
 * UploadCallback. onStart does the whole job on the calling pool thread: it builds the URL,
 * connects, writes a hand-built request header, streams the file in 1 KB chunks, then reads the
 * status line, headers and body. onFinish, called from the manager, only clears the running flag
 * that the send loop checks. A Timer thread closes the streams when no chunk has been written for
 * idleTimeout. running, lastActiveTime and the stream fields are shared between these threads.
 */
package com.dravilix.base.utils.upload;

import android.content.Context;
import android.os.Build;

import com.dravilix.base.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class UploadWorker implements UploadManager.Callback {

    private static final String TAG = "UploadTaskWorker";

    /**
     * Codes passed to onFailure: 100 for any Throwable raised inside onStart, 101 when the file
     * does not exist.
     */
    private static final int ERROR_EXCEPTION = 100;
    private static final int ERROR_FILE_MISSING = 101;

    private Context context;
    private UploadInfo info;
    private UploadCallback listener;
    private static final String CRLF = "\r\n";
    /**
     * Static, so one monitor is shared by all workers; it guards lastActiveTime between the send
     * loop and the idle timer.
     */
    private static final Object LOCK = new Object();

    /**
     * Milliseconds, used by Socket.connect, setSoTimeout and the idle check. Replaced only by
     * positive option values.
     */
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    private int idleTimeout = 10 * 1000;
    private boolean running = true;
    /**
     * These fields, not locals, hold the connection resources so that closeStreams can close them
     * from the timer thread as well as from the finally block.
     */
    DataOutputStream outputStream = null;
    BufferedReader reader = null;
    Socket socket = null;
    RandomAccessFile randomAccessFile = null;
    BufferedInputStream inputStream = null;
    private Timer timer = null;
    private volatile long lastActiveTime = 0;

    public UploadWorker(Context context, UploadInfo info, UploadCallback listener, UploadManager.Options options) {
        this.context = context;
        this.listener = listener;
        this.info = info;
        if (options != null) {
            if (options.getConnectTimeout() > 0) {
                connectTimeout = options.getConnectTimeout();
            }
            if (options.getIdleTimeout() > 0) {
                idleTimeout = options.getIdleTimeout();
            }
            if (options.getReadTimeout() > 0) {
                readTimeout = options.getReadTimeout();
            }
        }
    }

    @Override
    public void onStart() {
        // A worker whose onFinish ran before its runnable started returns here without any
        // callback.
        if (!running) {
            Log.i(TAG, "thread is stop.");
            return;
        }

        Log.i(TAG, "Start upload!!!");
        String taskId = info.taskId;
        String urlStr = NetModeUtils.buildUrl(info.uploadUrl, info.formParams, true);
        File file = new File(info.filePath);
        // A missing file is reported with code 101 before any connection is opened.
        if (file == null || !file.exists()) {
            Log.v(TAG, "The file is null !!!");
            reportError(ERROR_FILE_MISSING, "File is not exist!");
            return;
        }

        try {
            long fileSize = file.length();
            long fromPosition = info.startOffset;
            // Bytes per one percent of the file; for example, a 250,000-byte file gives 2,500.
            // Files under 100 bytes give 0, which is raised to 1 so the division further down
            // never divides by zero.
            long progress = fileSize / 100;
            if (progress <= 0) {
                progress = 1;
            }
            String host = getHost(urlStr);
            int port = getPort(urlStr);
            Log.i(TAG, "url=" + host + ":" + port);
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            socket = urlStr.startsWith("https://") ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            socket.setSoTimeout(readTimeout);
            socket.connect(socketAddress, connectTimeout);
            // A socket taken straight from SSLSocketFactory does not check the host name itself,
            // so the session is checked with the default HostnameVerifier. A mismatch throws and
            // is reported as code 100.
            if (socket instanceof SSLSocket
                    && !HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ((SSLSocket) socket).getSession())) {
                throw new IOException("Hostname verification failed: " + host);
            }
            outputStream = new DataOutputStream(socket.getOutputStream());
            StringBuffer header = new StringBuffer();
            Log.i(TAG, "User-Agent: " + getUserAgent());
            header.append("POST " + getPath(urlStr) + " HTTP/1.1" + CRLF);
            header.append("User-Agent: " + getUserAgent() + CRLF);
            header.append("Host: " + host + CRLF);
            // The body is only the remaining bytes; for example, a 10,000-byte file with
            // startOffset 4,000 sends Content-Length 6,000 and Range bytes=4000-.
            header.append("Content-Length: " + (fileSize - fromPosition) + CRLF);
            header.append("Range: " + "bytes=" + fromPosition + "-" + CRLF);
            header.append("Content-Type: application/octet-stream" + CRLF);
            header.append("connection: keep-alive" + CRLF);
            // Caller headers are appended after the fixed ones and nothing is replaced, so a name
            // that is already present is sent twice.
            if (info.headers != null && !info.headers.isEmpty()) {
                for (String key : info.headers.keySet()) {
                    header.append(key + ": " + info.headers.get(key) + CRLF);
                }
            }
            header.append(CRLF);
            Log.i(TAG, header.toString());
            outputStream.write(header.toString().getBytes());
            randomAccessFile = new RandomAccessFile(file, "r");
            if (fromPosition > 0) {
                randomAccessFile.seek(fromPosition);
            }
            byte[] buffer = new byte[1024];
            // Index of the next percent step to report. With offset 5,000 and progress 2,500 it
            // starts at 2; the first 1,024-byte chunk brings fromPosition to 6,024, which is more
            // than 5,000, so progress is reported and percent becomes 3; the next report comes
            // after passing 7,500.
            int percent = (int) (fromPosition / progress);
            int count = 0;
            synchronized (LOCK) {
                lastActiveTime = System.currentTimeMillis();
                if (timer == null) {
                    // closes the connection when nothing was sent for idleTimeout ms
                    timer = new Timer();
                    // Checks every 2 seconds after an initial 2-second delay. Closing the streams
                    // makes a stalled write or read fail, which ends in onFailure with code 100.
                    // The timer is created only once per worker.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            synchronized (LOCK) {
                                if ((System.currentTimeMillis() - lastActiveTime) > idleTimeout) {
                                    closeStreams();
                                }
                            }
                        }
                    }, 2000, 2000);
                }
            }
            // running is checked after each read, so a cancel takes effect within one more chunk.
            // A network type that is no longer allowed is handled like a cancel.
            while ((count = randomAccessFile.read(buffer)) != -1 && running) {
                if (!NetModeUtils.isNetworkAllowed(context, info.networkType)) {
                    running = false;
                    break;
                } else {
                    synchronized (LOCK) {
                        lastActiveTime = System.currentTimeMillis();
                    }
                    outputStream.write(buffer, 0, count);
                    fromPosition += count;

                    // update
                    info.startOffset = fromPosition;
                    // At most one progress report per chunk, and percent advances by one step each
                    // time.
                    if (fromPosition > percent * progress) {
                        percent = percent + 1;
                        Log.i(TAG, "fromPositon: " + fromPosition + ", running: " + running);
                        if (listener != null) {
                            listener.onProgress(taskId, fromPosition, fileSize);
                        }
                    }
                }
            }
            // The idle timer is stopped before waiting for the response, so the server's reply
            // time is limited only by readTimeout.
            cancelTimer();
            // When a listener is set, the final offset is always reported; onCancel follows only
            // if the loop was stopped. No onComplete is sent in that case.
            if (listener != null) {
                // update
                info.startOffset = fromPosition;
                listener.onProgress(taskId, fromPosition, fileSize);
                if (!running) {
                    listener.onCancel(taskId);
                }
            }
            if (!running) {
                return;
            }

            randomAccessFile.close();
            outputStream.flush();
            // A CRLF is written after the file bytes, once the full body has been sent.
            outputStream.write(CRLF.getBytes());
            outputStream.flush();
            inputStream = new BufferedInputStream(socket.getInputStream());
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            int code = 0;
            int contentLength = -1;
            String content = null;
            String message = null;
            String line = null;
            // Reads header lines up to the blank line that ends them. A status line "HTTP/1.1 200
            // OK" gives status "200 OK", code 200 and message "OK". Content-Length is matched
            // case-insensitively, but only with exactly one space after the colon.
            while ((line = reader.readLine()) != null) {
                Log.i(TAG, line);
                if (line.startsWith("HTTP/")) {
                    String status = line.substring(line.indexOf(" ") + 1, line.length());
                    int space = status.indexOf(" ");
                    code = Integer.parseInt(status.substring(0, space));
                    message = status.substring(space + 1, status.length());
                } else if (line.regionMatches(true, 0, "Content-Length: ", 0, "Content-Length: ".length())) {
                    contentLength =
                            Integer.parseInt(line.substring(
                                    "Content-Length: ".length(),
                                    line.length()));
                } else if ("".equals(line)) {
                    Log.d(TAG, "line is empty");
                    break;
                }
            }
            // Without Content-Length, contentLength stays -1, the body loop never runs and content
            // stays null, so onComplete receives the reason phrase instead.
            if (contentLength < 0) {
                Log.i(TAG, "No Content-Length, response body not read");
            }
            StringBuilder body = new StringBuilder();
            char[] chunk = new char[1024];
            int read = 0;
            int received = 0;
            // Content-Length counts bytes, so received is recomputed as the UTF-8 byte length of
            // the text read so far; each read asks for at most the remaining count, capped at
            // 1,024 chars.
            while (received < contentLength
                    && (read = reader.read(chunk, 0,
                    Math.min(chunk.length, contentLength - received))) != -1) {
                body.append(chunk, 0, read);
                received = body.toString().getBytes("utf-8").length;
            }
            // With "Content-Length: 0" the loop is skipped and read stays 0, so content becomes ""
            // and onComplete gets an empty string rather than the reason phrase.
            if (body.length() > 0 || (read != -1 && contentLength >= 0)) {
                content = body.toString();
            }

            Log.i(TAG, "code:" + code + ", content:" + content);

            if (listener != null) {
                // An exception thrown by the listener is caught here so that it is not reported as
                // an upload failure through the outer catch.
                try {
                    listener.onComplete(taskId, code, content == null ? message : content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            reportError(ERROR_EXCEPTION, e.getMessage());
        } finally {
            // Runs on every path, including cancel and the early return after it.
            closeStreams();
        }
    }

    /**
     * Called both from the pool thread and from the timer thread. Each close failure is caught so
     * the remaining resources are still closed. The fields are not set to null, so a second call
     * closes them again.
     */
    private void closeStreams() {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cancelTimer();
    }

    private void cancelTimer() {
        if (timer != null) {
            try {
                timer.cancel();
                timer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getHost(String address) {
        if (address == null) {
            return null;
        } else {
            if (address.startsWith("http://")) {
                address = address.replace("http://", "");
            } else if (address.startsWith("https://")) {
                address = address.replace("https://", "");
            }
            String host = address.substring(0, address.indexOf("/"));
            if (host.contains(":")) {
                host = host.substring(0, host.indexOf(":"));
            }
            return host;
        }
    }

    public static int getPort(String address) {
        int port = 80;
        if (address == null) {
            return port;
        } else {
            if (address.startsWith("http://")) {
                address = address.replace("http://", "");
            } else if (address.startsWith("https://")) {
                address = address.replace("https://", "");
                port = 443;
            }
            String host = address.substring(0, address.indexOf("/"));
            if (host.contains(":")) {
                String portStr = host.substring(host.indexOf(":") + 1, host.length());
                port = new Double(portStr).intValue();
            }
            return port;
        }
    }

    public static String getPath(String address) {
        if (address == null) {
            return null;
        } else {
            if (address.startsWith("http://")) {
                address = address.replace("http://", "");
            } else if (address.startsWith("https://")) {
                address = address.replace("https://", "");
            }
            return address.substring(address.indexOf("/"), address.length());
        }
    }

    /**
     * Builds a string of the form "Dalvik/<vm> (Linux; U; Android <release>; <model> Build/<id>)".
     * The release falls back to "1.0" when it is empty, and the model and build id are left out
     * when they are empty.
     */
    public static String getUserAgent() {
        StringBuilder result = new StringBuilder(64);
        result.append("Dalvik/");
        result.append(System.getProperty("java.vm.version"));
        result.append(" (Linux; U; Android");

        String version = Build.VERSION.RELEASE;
        result.append(" ");
        result.append(version.length() > 0 ? version : "1.0");

        // add the model for the release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model.length() > 0) {
                result.append("; ");
                result.append(model);
            }
        }
        String id = Build.ID;
        if (id.length() > 0) {
            result.append(" Build/");
            result.append(id);
        }
        result.append(")");
        return result.toString();

    }

    /**
     * Does nothing when no listener is set, or after clearListener has run.
     */
    private void reportError(int code, String message) {
        if (listener != null) {
            listener.onFailure(info.taskId, code, message);
        }
    }

    @Override
    public void onFinish() {
        running = false;
    }

    public UploadInfo getInfo() {
        return info;
    }

    public UploadCallback getListener() {
        return listener;
    }

    /**
     * Used by removeTask so that a cancelled worker sends no further callbacks.
     */
    public void clearListener() {
        this.listener = null;
    }
}
