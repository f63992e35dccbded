/*
 * Uploads one file in 2 MiB pieces, each sent as its own HTTP POST on a thread pool shared by all
 * instances. start splits the file and skips piece indexes already recorded as done. It resolves
 * the upload host to every address and hands pieces to those addresses in turn, each URL ending in
 * the piece index. Each PieceUploadTask streams its byte range with a range-based sign parameter
 * and reports to onPieceDone or onPieceFailed, which retry, count finished pieces and fire the
 * UploadCallback. A piece that runs out of retries still counts as finished, so the task ends once
 * the finished set reaches the piece count: onComplete if no failure was recorded, onFailure
 * otherwise.
 */
package com.dravilix.base.utils.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class UploadZoneUtils {
    /**
     * ERROR_TASK_FAILED covers exceptions, a refused network mode and tasks run after cancel;
     * ERROR_FILE_MISSING is used when the file does not exist at start or when a piece runs.
     */
    public static final int ERROR_TASK_FAILED = 100;
    public static final int ERROR_FILE_MISSING = 101;
    private static final String TAG = "UploadSectionFile";
    /**
     * 2,097,152 bytes per piece; start, doneBytes and pieceCountOf all use this size, so a piece
     * index means the same byte range everywhere.
     */
    private static final int PIECE_SIZE = 1024 * 1024 * 2;

    private static final int POOL_SIZE = 4;
    /**
     * Four worker threads in one executor for every instance, so pieces of concurrent uploads
     * queue together; the soft reference lets the pool be collected under memory pressure, after
     * which getPool builds a new one.
     */
    private static SoftReference<ThreadPoolExecutor> sharedPool;
    /**
     * The last recorded failure; a failCode above zero marks that some failure happened, which
     * onPieceDone checks at the end.
     */
    private int failCode;
    private String failMessage;
    /**
     * Set on the first onFailure so it is reported at most once.
     */
    private volatile boolean finished;
    private long fileLength;
    private long pieceCount;
    /**
     * Indexes that are uploaded, given up after retries, or passed in as done earlier; its size is
     * compared with pieceCount to detect the end, and it is synchronized because pool threads add
     * to it concurrently.
     */
    private Set<Long> finishedPieces = Collections.synchronizedSet(new HashSet<Long>());

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;
    /**
     * Longest gap since the last write before the watchdog closes a task's streams, which also
     * bounds waiting for a slow response.
     */
    private static final int STALL_TIMEOUT_MS = 30000;

    /**
     * Cleared by cancel or by a failed start; tasks check it before running, between chunks and
     * after the response.
     */
    private volatile boolean running = true;

    /**
     * Bytes of pieces that are skipped or done, passed to onProgress.
     */
    private volatile long uploadedLength = 0;

    private File file;
    private UploadCallback listener;

    /**
     * Retries per piece after its first attempt; with 3, a piece is sent at most four times.
     */
    private int maxRetry = 3;

    /**
     * Shared by every task; each task writes its own sign into this object's formParams map.
     */
    private UploadInfo request;

    private Context context;

    /**
     * finishSections are indexes of pieces uploaded earlier. They are skipped in start (all but the
     * last when they cover every piece) and count toward completion; duplicates collapse in the set.
     */
    public UploadZoneUtils(Context context, UploadInfo uploadInfo, UploadCallback callback, long[] finishSections) {
        this.context = context;
        file = new File(uploadInfo.filePath);
        this.listener = callback;
        this.request = uploadInfo;
        if(finishSections != null){
            for(long l : finishSections){
                finishedPieces.add(l);
            }
        }
    }

    /**
     * Only raises the limit: setMaxRetry(2) keeps the default 3, while setMaxRetry(5) allows five
     * retries.
     */
    public void setMaxRetry(int retry) {
        if(retry > maxRetry){
            maxRetry = retry;
        }
    }

    /**
     * Returns as soon as pieces are queued, and results arrive later through the callback on pool
     * threads; errors before queueing, including a failed DNS lookup, stop the task and report
     * onFailure at once.
     */
    public void start() {
        try {
            if(file != null && file.exists()){
                if (listener != null) {
                    listener.onStart(request.taskId);
                }

                fileLength = file.length();
                // Example: a 5 MiB file gives 3 pieces, [0, 2 MiB), [2 MiB, 4 MiB) and [4 MiB, 5
                // MiB); a zero-length file gives 0, so nothing is submitted.
                pieceCount = (long) Math.ceil(fileLength / (double)PIECE_SIZE);
                // When earlier work covers every piece the last one is sent again, so the server
                // answers and onComplete or onFailure still fires.
                if (finishedPieces.size() >= pieceCount) {
                    finishedPieces.remove(pieceCount - 1);
                }

                // Each entry is the upload URL with its host swapped for one resolved address.
                List<String> ipList = resolveIps(request.uploadUrl);

                Log.i(TAG, "ips:" + ipList + ", totalPiece:" + pieceCount);
                // Round-robin position in ipList; skipped pieces do not advance it, so with two
                // addresses the unfinished pieces alternate between them.
                int ipListIndex = 0;
                //循环对每次需要上传的block依次处理
                for (long indexPiece  = 0; indexPiece < pieceCount; indexPiece ++) {
                    long start = indexPiece * PIECE_SIZE;
                    long end =  (indexPiece + 1) * PIECE_SIZE;
                    end = end < fileLength ? end : fileLength;

                    // Pieces done earlier are not sent, but their bytes are added so the first
                    // progress report already includes them.
                    if(finishedPieces.contains(indexPiece)){
                        uploadedLength += end - start;
                        continue;
                    }

                    if(ipListIndex >= ipList.size()){
                        ipListIndex = 0;
                    }
                    UploadPiece uploadPiece  = new UploadPiece();
                    // The piece index becomes the last path segment, so the third piece goes to
                    // the chosen base URL plus "/2".
                    uploadPiece.url = ipList.get(ipListIndex) + "/" + indexPiece;
                    uploadPiece.start = start;
                    uploadPiece.end = end;
                    uploadPiece.index = indexPiece;
                    submitPiece(uploadPiece);

                    ipListIndex++;
                }

            }else {
                running = false;
                // A null piece makes onPieceFailed record this error and report onFailure
                // immediately.
                onPieceFailed(null,  ERROR_FILE_MISSING, "File is not exist!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Pieces queued before the exception see running cleared and fail without retry.
            running = false;
            onPieceFailed(null, ERROR_TASK_FAILED, "Task has error:" + e.getMessage());
        }
    }

    /**
     * One piece's byte range, with end exclusive, its target URL and the retries it has used; the
     * same object is resubmitted on each retry.
     */
    private class UploadPiece{
        String url;
        long index;
        long start;
        long end;
        int retries;
    }
    /**
     * 上传文件分片的任务
     */
    private class PieceUploadTask implements Runnable{
        /**
         * Each task owns its streams and watchdog, and a retry builds a new task around the same
         * piece.
         */
        private UploadPiece piece;
        private Timer watchdog = null;
        /**
         * Written by the upload thread at every chunk and read by the watchdog's timer thread,
         * hence volatile.
         */
        private volatile long lastActivity = 0;

        RandomAccessFile fileStream = null;
        DataOutputStream requestStream = null;
        InputStream responseStream = null;

        HttpURLConnection connection = null;

        private PieceUploadTask(UploadPiece piece){
            this.piece = piece;
        }

        @Override
        public void run() {
            // A local cursor advanced as bytes are written, so a retry always restarts from
            // piece.start.
            long start = piece.start;
            // After cancel, or for a negative offset, the task goes straight to onPieceFailed,
            // which does not retry while running is false.
            if (running && start >= 0) {
                if(file != null && file.exists()){
                    try {

                        if (listener != null) {
                            Log.i(TAG, "Upload uploadLen : " + uploadedLength + ", fileLen : " + fileLength);
                            // Progress is reported before sending, so the value does not yet
                            // include this piece.
                            listener.onProgress(request.taskId, uploadedLength, fileLength);
                        }

                        if(request.formParams == null){
                            request.formParams = new HashMap<>();
                        }

                        Log.i(TAG, "Upload indexPiece : " + piece.index + ", start : " + piece.start + ", end : " + piece.end);
                        // The sign covers only this piece's bytes and goes into the shared
                        // formParams map just before the query is built, so each request carries
                        // the sign of its own range.
                        String sign = Md5Util.digestFileRange(new File(request.filePath), piece.start, piece.end);
                        request.formParams.put("sign", signWithKey(sign));

                        // Values are appended without URL encoding, and appendQuery with encode
                        // false joins them with "?" or "&".
                        String query = NetModeUtils.buildQuery(request.formParams, NetModeUtils.UTF8, false);
                        String url = NetModeUtils.appendQuery(piece.url,  query, false);
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                        connection.setReadTimeout(READ_TIMEOUT_MS);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/octet-stream");
                        // Asks the server to close the connection after this response rather than
                        // keep it alive.
                        connection.setRequestProperty("connection", "close");

                        //添加请求头信息
                        if(request.headers != null){
                            for(String k : request.headers.keySet()){
                                String v = request.headers.get(k);
                                // Headers with a null name or value are skipped.
                                if(k != null && v != null) {
                                    connection.setRequestProperty(k, v);
                                    Log.i(TAG, "Head:" + k + " - " + v);
                                }
                            }
                        }

                        // Opening the output stream makes the connection, so the connect timeout
                        // applies here.
                        requestStream = new DataOutputStream(connection.getOutputStream());


                        // Starts the stall clock when the body begins.
                        lastActivity = System.currentTimeMillis();
                        if (watchdog == null) {
                            watchdog = new Timer();
                            // Checks every 2 s after a 2 s delay; closing the streams from the
                            // timer thread makes a blocked write or read throw, which sends the
                            // piece down the failure and retry path.
                            watchdog.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (System.currentTimeMillis() - lastActivity > STALL_TIMEOUT_MS) {
                                        closeStreams();
                                    }
                                }
                            }, 2000, 2000);
                        }


                        //读取本分片的数据
                        fileStream = new RandomAccessFile(file, "r");
                        fileStream.seek(start);//已分段的文件为准

                        byte[] buffer = new byte[1024];
                        int len = 0;

                        while (true) {
                            //任务已取消, 不再读取回应
                            if (!running) {
                                // Every task that sees the flag calls onCancel, so one cancel can
                                // produce several onCancel calls for the same task id.
                                if (listener != null) {
                                    listener.onCancel(request.taskId);
                                }
                                Log.i(TAG, "Stop upload. while...");
                                return;
                            }
                            if ((len = fileStream.read(buffer)) != -1) {
                                //如果不允许使用该网路终止
                                if (!NetModeUtils.isNetworkAllowed(context, request.networkType)) {
                                    // The check runs before every chunk, so losing Wi-Fi under
                                    // WIFI_ONLY stops the piece within one chunk and it goes
                                    // through the retry path.
                                    onPieceFailed(piece, ERROR_TASK_FAILED,"The network does not match!");
                                    return;
                                }
                                try {
                                    lastActivity = System.currentTimeMillis();
                                    requestStream.write(buffer, 0, len);
                                    start += len;
                                    //如果当前已经超过了待上传数据的长度
                                    if (start >= piece.end) {
                                        //本段文件数据传输结束, 跳出循环上传文件
                                        break;
                                    } else {
                                        //修正最后一次传输长度
                                        if (start + buffer.length >= piece.end) {
                                            // Shrinks the buffer to the bytes left in the piece so
                                            // the next read stops at piece.end; a 3000-byte last
                                            // piece is read as 1024, 1024 and then 952 bytes.
                                            buffer = new byte[(int) (piece.end - start)];
                                            continue;
                                        }
                                    }
                                } catch (Throwable e) {
                                    onPieceFailed(piece, ERROR_TASK_FAILED,e.getMessage());
                                    e.printStackTrace();
                                    return;
                                }
                            } else {
                                // Reaching the end of the file also ends the piece.
                                break;
                            }
                        }

                        requestStream.flush();

                        //读取回应
                        int responseCode = connection.getResponseCode();
                        Log.i(TAG, "start get response");
                        Log.i(TAG, "getResponseCode: " +  responseCode  +", resMsg: "+ connection.getResponseMessage());
                        responseStream = connection.getInputStream();
                        StringBuffer sb = new StringBuffer();
                        while (true) {
                            // Each byte is appended as one char, with no charset decoding.
                            int ch = responseStream.read();
                            if (ch != -1) {
                                sb.append((char) ch);
                            } else {
                                break;
                            }
                        }
                        Log.d(TAG, "b: " + sb.toString());

                        //得到结果后判断用户是否取消
                        if (!running) {
                            if (listener != null) {
                                listener.onCancel(request.taskId);
                            }
                            Log.i(TAG, "Stop upload.");
                            return;
                        }

                        // Only status 200 counts as success; any other code reaching here becomes
                        // the failure code, with the body as the message.
                        if(200 ==  responseCode){
                            onPieceDone(piece, responseCode, sb.toString());
                        }else{
                            onPieceFailed(piece, responseCode, sb.toString());
                        }

                    } catch (Throwable e) {
                        // Any error, including streams closed by the watchdog, goes to
                        // onPieceFailed and is retried while retries remain.
                        e.printStackTrace();
                        onPieceFailed(piece, ERROR_TASK_FAILED,e.getMessage());
                    }finally {
                        // Closing here also stops the watchdog on every exit path, including the
                        // early returns above.
                        closeStreams();
                    }
                }else {
                    // Reported with ERROR_FILE_MISSING and retried like other failures while
                    // running.
                    onPieceFailed(piece, ERROR_FILE_MISSING,"File is not exist!");
                }
            } else {
                onPieceFailed(piece, ERROR_TASK_FAILED,"Task has error!");
            }
        }

        /**
         * Runs on the upload thread from finally and on the watchdog thread when a stall is
         * detected; each close is tried on its own, so one failure does not skip the rest.
         */
        private void closeStreams() {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (requestStream != null) {
                try {
                    requestStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            cancelWatchdog();
        }

        private void cancelWatchdog() {
            if (watchdog != null) {
                try {
                    watchdog.cancel();
                    watchdog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Each call wraps the piece in a new task, so a retried piece queues behind the pieces already
     * waiting.
     */
    private void submitPiece(UploadPiece uploadPiece) {
        getPool().execute(new PieceUploadTask(uploadPiece));
    }

    /**
     * Synchronized on the class so concurrent uploads never create two pools at once; a pool lost
     * through the soft reference, or one that was shut down, is replaced.
     */
    private static synchronized ThreadPoolExecutor getPool() {
        ThreadPoolExecutor pool = null;
        if (sharedPool != null) {
            pool = sharedPool.get();
        }
        if (pool == null || pool.isShutdown()) {
            Log.i(TAG, "new pool.");
            pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(POOL_SIZE);
            sharedPool = new SoftReference<ThreadPoolExecutor>(pool);
        }

        return pool;
    }

    /**
     * Called on a pool thread after a 200 response; the index is added before the checks, so the
     * last piece to finish sees the full count.
     */
    private void onPieceDone(UploadPiece piece, int code, String message) {
        finishedPieces.add(piece.index);

        if(listener != null){

            // A failure recorded earlier by a piece that ran out of retries turns the end of the
            // task into onFailure instead of onComplete.
            if(failCode > 0 && finishedPieces.size() >= pieceCount){
                reportFailure();
            }
            else {
                // The lock keeps the addition whole when two pool threads finish at the same
                // moment.
                synchronized (this){
                    long len = piece.end - piece.start;
                    uploadedLength += len;
                    Log.i(TAG, "Upload start : " + piece.start + ", end : " + piece.end + ", pieceSize : " + len + ", uploadLen : " + this.uploadedLength);
                }
                listener.onProgress(request.taskId, uploadedLength, fileLength);
                // Completion is judged by the size of the set, so indexes passed to the
                // constructor count toward it.
                if(finishedPieces.size() >= pieceCount) {
                    listener.onComplete(request.taskId, code, message);
                }
            }
        }
    }

    /**
     * A null piece means the task failed before any piece ran, and it reports at once. Otherwise
     * the piece is resubmitted while retries remain and running is set; once its retries reach
     * maxRetry, it is recorded as finished with this code and message so the task can still end.
     */
    private void onPieceFailed(UploadPiece piece, int code, String message) {
        if (piece != null) {
            // With maxRetry 3, the fourth failure of a piece lands here, after retries went 0, 1,
            // 2 and 3.
            if (piece.retries >= maxRetry) {
                failMessage = message;
                failCode = code;
                finishedPieces.add(piece.index);
            } else if (running) {
                piece.retries += 1;
                submitPiece(piece);
            }
        } else {
            failMessage = message;
            failCode = code;
        }
        // onFailure waits until every piece is done or given up, and it reports the most recently
        // recorded code and message.
        if(piece == null || finishedPieces.size() >= pieceCount){
            reportFailure();
        }

    }

    private void reportFailure(){
        if (listener != null && !finished) {
            finished = true;
            listener.onFailure(request.taskId, failCode, failMessage);
        }
    }

    /**
     * Only clears the flag: a task mid-write stops at its next chunk, one waiting for its response
     * stops after it arrives, and queued tasks fail without retry.
     */
    public void cancel(){
        running = false;
    }

    /**
     * 计算已上传的数据大小
     */
    public static long doneBytesOfFile(String filePath, long[] finishSections){
        File file = new File(filePath);
        if(file != null && file.exists()){
            // A missing file counts as nothing uploaded.
            return doneBytes(file.length(), finishSections);
        }else {
            return 0;
        }
    }
    /**
     * Sorts finishSections in place, so the caller's array is reordered, then walks piece indexes
     * with a cursor into it and adds each matching piece's real length; a 5 MiB file with {2, 0}
     * gives 2 MiB plus 1 MiB, or 3,145,728 bytes.
     */
    public static long doneBytes(long filelen, long[] finishSections){
        long fileLength = filelen;
        long pieceCount = (long) Math.ceil(fileLength / (double)PIECE_SIZE);

        long uploadedLength = 0;
        if(finishSections != null && finishSections.length != 0) {
            Arrays.sort(finishSections);
            int i = 0;
            for (long indexPiece = 0; indexPiece < pieceCount; indexPiece++) {
                // Stops once every given index has been matched.
                if (i >= finishSections.length) {
                    break;
                }
                if (finishSections[i] == indexPiece) {
                    i++;
                    long start = indexPiece * PIECE_SIZE;
                    long end = (indexPiece + 1) * PIECE_SIZE;
                    // The last piece is cut at the file length, as in start.
                    end = end < fileLength ? end : fileLength;

                    uploadedLength += end - start;
                }
            }
        }

        return uploadedLength;
    }

    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /**
     * Appends SIGN_KEY to a piece's range digest and hashes the result with Md5Util.hashString;
     * each task sends the result as the sign form parameter.
     */
    public static String signWithKey(String fileDigest) {
        return Md5Util.hashString(fileDigest + SIGN_KEY);
    }

    /**计算上传分片的个数
     */
    public static int pieceCountOf(long filelen){
        // Same formula as start: 0 bytes gives 0 pieces, 2 MiB gives 1, and 2 MiB plus one byte
        // gives 2.
        return (int) Math.ceil(filelen / (double)PIECE_SIZE);
    }

    /**
     * Returns one copy of url for each address the host resolves to, with the host text replaced
     * by that address, and throws UnknownHostException when the host cannot be resolved.
     */
    public static List<String> resolveIps(final String url) throws UnknownHostException {
        Uri uri = Uri.parse(url);
        String host = url;
        // Without a parsable host, the text before the first colon, or failing that before the
        // first slash, is taken as the host; with neither, the whole string is used.
        if(uri == null || TextUtils.isEmpty(uri.getHost())) {
            if(url.contains(":")){
                host = url.substring(0, url.indexOf(":"));
            }else {
                if(url.contains("/")){
                    host = url.substring(0, url.indexOf("/"));
                }
            }
        }else {
            host = uri.getHost();
        }

        InetAddress[] addresses = InetAddress.getAllByName(host);
        List<String> hostList = new ArrayList<>();

        for (InetAddress inetAddress : addresses) {
            String ip = inetAddress.getHostAddress();
            if (inetAddress instanceof Inet6Address) {
                // IPv6 literals need brackets to stand in a URL's host position.
                ip = "[" + ip + "]";
            }
            hostList.add(url.replace(host, ip));
        }

        return hostList;
    }
}
