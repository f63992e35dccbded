/*
 * Fetches a URL over HTTP with bounded retries, either returning the HttpUtils response object
 * (requestWithRetry) or reading the body into a byte array (downloadBytes). downloadBytes repeats
 * downloadOnce, which retries on its own with a growing wait, so the outer and inner counts
 * multiply. Both paths clamp the wait interval to 200 to 60000 ms, using 2000 ms when it falls
 * outside. They also set the same two request headers from the shared string table. Every log call
 * uses table entry 9 as its tag.
 */
package cn.jpush.android.http;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jpush.android.storage.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class HttpDownloader {
    /**
     * Built once at class load and read by position throughout the class.
     */
    private static final String strings[];

    // Decodes the XOR-obfuscated string table.
    static {
        String encoded[] = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        String s[] = new String[encoded.length];
        for(int index = 0; index < encoded.length; index++)
        {
            char ac[] = encoded[index].toCharArray();
            for(int k = 0; k < ac.length; k++)
            {
                int key;
                // Each character is XORed with a key chosen by its position modulo 5, cycling 6,
                // 53, 3, 108, 33. For example, the character at position 7 has 7 % 5 = 2 and so
                // uses key 3.
                switch(k % 5)
                {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 33;
                    break;
                }
                ac[k] = (char)(ac[k] ^ key);
            }
            s[index] = (new String(ac)).intern();
        }
        strings = s;
    }

    /**
     * Tries the GET up to j + 1 times with a fixed wait between attempts and returns as soon as a
     * 200 arrives. Otherwise it returns the last response, which may carry a non-200 code or be
     * null when every attempt threw. With j = 2 and intervalMs = 500 there are at most three
     * attempts and two 500 ms waits.
     */
    public static HttpResponse requestWithRetry(String url, int j, long intervalMs)
    {
        Logger.debug(strings[9], (new StringBuilder(strings[19])).append(url).toString());
        if(intervalMs < 200L || intervalMs > 60000L)
            intervalMs = 2000L;
        HttpResponse httpresponse = null;
        int i = 0;
        do
        {
            try
            {
                HttpRequest httprequest = new HttpRequest(url);
                httprequest.setRequestProperty(strings[17], strings[6]);
                httprequest.setRequestProperty(strings[3], strings[10]);
                // A system property is set before the request only on platform API levels below 8.
                if(Integer.parseInt(android.os.Build.VERSION.SDK) < 8)
                    System.setProperty(strings[5], strings[12]);
                httpresponse = HttpUtils.doGet(null, httprequest);
                int responseCode = httpresponse.getResponseCode();
                Logger.verbose(strings[9], (new StringBuilder(strings[4])).append(responseCode).toString());
                if(responseCode == 200)
                    return httpresponse;
            }
            catch(Exception exception)
            {
                Logger.debugWithThrowable(strings[9], strings[0], exception);
            }
            catch(AssertionError assertionerror)
            {
                // AssertionError is an Error, not an Exception, so it needs its own handler to
                // keep the retry loop going instead of escaping.
                Logger.error(strings[9], (new StringBuilder(strings[18])).append(assertionerror.toString()).toString());
            }
            // The check follows the attempt, so a j of zero or less still makes exactly one
            // attempt.
            if(i >= j)
                return httpresponse;
            i++;
            try
            {
                // An interrupt during the wait is swallowed, and the next attempt runs anyway.
                Thread.sleep(intervalMs);
            }
            catch(InterruptedException interruptedexception) { }
        } while(true);
    }

    /**
     * Calls downloadOnce up to i times and stops at the first non-null result. An i of zero or
     * less returns null without any request. j and l are passed through as downloadOnce's retry
     * count and base interval.
     */
    public static byte[] downloadBytes(String url, int j, long l, int i)
    {
        byte data[] = null;
        for(int k = 0; k < i; k++)
        {
            data = downloadOnce(url, j, l);
            if(data != null)
                break;
        }
        return data;
    }

    private static byte[] downloadOnce(String url, int maxRetries, long intervalMs)
    {
        // Retry counts outside 1 to 10 become 1, so one call makes at most 11 attempts and, by
        // default, two.
        if(maxRetries <= 0 || maxRetries > 10)
            maxRetries = 1;
        if(intervalMs < 200L || intervalMs > 60000L)
            intervalMs = 2000L;
        Logger.debug(strings[9], (new StringBuilder(strings[1])).append(url).toString());
        HttpURLConnection httpurlconnection = null;
        InputStream inputstream = null;
        byte data[] = null;
        int responseCode = 0;
        int contentLength = 0;
        int retries = 0;
        // Only a 200 response leaves the retry loop; everything else is retried.
        do
        {
            try
            {
                httpurlconnection = (HttpURLConnection)(new URL(url)).openConnection();
                httpurlconnection.setRequestProperty(strings[3], strings[10]);
                httpurlconnection.addRequestProperty(strings[17], strings[6]);
                if(Integer.parseInt(android.os.Build.VERSION.SDK) < 8)
                    System.setProperty(strings[5], strings[12]);
                responseCode = httpurlconnection.getResponseCode();
                Logger.verbose(strings[9], (new StringBuilder(strings[4])).append(responseCode).toString());
                if(responseCode == 200)
                {
                    contentLength = httpurlconnection.getContentLength();
                    inputstream = httpurlconnection.getInputStream();
                    if(inputstream != null)
                        data = HttpUtils.readStream(inputstream);
                    // The body is already copied into data here, so the finally block can close
                    // the stream and disconnect before the length checks that follow the loop.
                    break;
                }
            }
            catch(SSLPeerUnverifiedException sslpeerunverifiedexception)
            {
                Logger.errorDetail(strings[9], strings[16]);
            }
            catch(Exception exception)
            {
                Logger.debugWithThrowable(strings[9], strings[0], exception);
            }
            finally
            {
                // Runs on every attempt, including the successful break, so each connection is
                // released before the next one opens.
                if(inputstream != null)
                    try
                    {
                        inputstream.close();
                    }
                    catch(IOException ioexception) { }
                if(httpurlconnection != null)
                    httpurlconnection.disconnect();
            }
            if(retries >= maxRetries)
                return null;
            retries++;
            // The wait grows linearly with the retry number. With intervalMs 2000 and maxRetries
            // 3, the waits are 2000, 4000 and 6000 ms across four attempts.
            long delayMs = retries * intervalMs;
            try
            {
                Thread.sleep(delayMs);
            }
            catch(InterruptedException interruptedexception) { }
        } while(true);
        if(200 == responseCode)
            try
            {
                // A declared length of zero counts as failure. An unknown length is reported as -1
                // by HttpURLConnection and passes the next check, so the body is returned as read.
                if(contentLength == 0)
                {
                    Logger.debug(strings[9], strings[15]);
                    return null;
                }
                // A body shorter than the declared length, for instance 800 bytes read against
                // 1000 declared, is treated as truncated and discarded.
                if(data.length < contentLength)
                {
                    Logger.debug(strings[9], strings[13]);
                    data = null;
                }
                return data;
            }
            catch(Exception exception)
            {
                // Also reached when the stream was null and data stayed null, since reading
                // data.length then throws and the method returns null.
                Logger.debugWithThrowable(strings[9], strings[2], exception);
                return null;
            }
        if(400 == responseCode)
        {
            Logger.debug(strings[9], (new StringBuilder(strings[11])).append(url).toString());
            return null;
        }
        if(404 == responseCode)
        {
            Logger.debug(strings[9], (new StringBuilder(strings[7])).append(url).toString());
            return null;
        } else
        {
            Logger.debug(strings[9], (new StringBuilder(strings[14])).append(responseCode).append(strings[8]).append(url).toString());
            return null;
        }
    }

}
