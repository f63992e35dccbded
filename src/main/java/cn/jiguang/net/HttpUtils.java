/*
 * Performs blocking HTTP GET and POST requests over HttpURLConnection and turns every outcome,
 * failures included, into an HttpResponse instead of throwing. openConnection chooses a direct or
 * proxied connection, HTTPS connections get an SSLContext from initSsl, and applyRequest copies
 * headers and timeouts. The body is then read with readStream and decoded with charset, and
 * readResponse records the status code and two headers. The static flag sslHandshakeFailed is
 * shared by all calls: once any handshake fails, later HTTPS requests build their SSLContext
 * without the custom trust manager. The static initializer fills stringTable, charset, proxyHost
 * and dateFormat before any method can run, and further helpers build URLs and query strings from
 * maps.
 */
package cn.jiguang.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.storage.Logger;
import cn.jiguang.util.CustomTrustManager;
import cn.jiguang.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

public class HttpUtils {
	/**
	 * Built at the end of the static initializer from the pattern in stringTable[22] with an
	 * English locale; only parseTime reads it.
	 */
	private static final SimpleDateFormat dateFormat;

	/**
	 * Replaced by each initSsl call; doGet and doPost read it right after that call to set the
	 * HTTPS socket factory.
	 */
	private static SSLContext sslContext = null;

	/**
	 * Set only on the normal path of initSsl and never cleared, so after a handshake failure the
	 * last CustomTrustManager is still installed as hostname verifier; the cast in doGet and
	 * doPost requires that object to implement HostnameVerifier too.
	 */
	private static TrustManager trustManager = null;

	/**
	 * Set by doGet or doPost on an SSLHandshakeException and never reset, so initSsl uses the
	 * default trust managers for the rest of the process.
	 */
	private static boolean sslHandshakeFailed = false;

	/**
	 * Decoded in the static initializer; used to decode response bodies and to URL-encode values.
	 */
	public final static String charset;

	/**
	 * Proxy host used on port 80 by openConnection for the matching mobile APNs.
	 */
	public final static String proxyHost;

	/**
	 * Inserted between a base URL and its query; buildUrl also tests the host for it to choose
	 * between this and paramSeparator.
	 */
	public static final String queryPrefix = "";

	/**
	 * Placed between consecutive key/value pairs, and by buildUrl when the host already holds
	 * queryPrefix.
	 */
	public static final String paramSeparator = "";

	/**
	 * Joins each key to its value.
	 */
	public static final String equalsSign = "";

	/**
	 * Starting content of the builder in buildEncodedQuery.
	 */
	public static final String emptyValue = "";

	/**
	 * Returns epoch milliseconds for dateStr parsed with dateFormat; on any failure, a null input
	 * included, it prints the stack trace and returns -1.
	 */
	public static long parseTime(String dateStr) {
		try {
			return dateFormat.parse(dateStr).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns null for a null request and otherwise an HttpResponse. On success the code is the
	 * server status; failures map to 3004 for a malformed URL, 3001 for a timeout, 3003 for an
	 * unknown host, 3005 for a handshake failure, 2998 for other I/O errors, 3007 for a stack
	 * overflow and 3006 for any other exception, each with a message as body.
	 */
	public static HttpResponse doGet(Context context, HttpRequest httpRequest) {
		HttpResponse httpResponse = null;
		if (null != httpRequest) {
			httpResponse = new HttpResponse(httpRequest.getUrl());
			HttpURLConnection httpURLConnection = null;
			try {
				httpURLConnection = openConnection(context,
						httpRequest.getUrl());
				// initSsl runs on every HTTPS request, so a handshake failure recorded by one call
				// changes the context built for the next.
				if (httpURLConnection instanceof HttpsURLConnection) {
					initSsl();
					if (sslContext != null) {
						((HttpsURLConnection) httpURLConnection)
								.setSSLSocketFactory(sslContext.getSocketFactory());
					}
					if (null != trustManager) {
						((HttpsURLConnection) httpURLConnection)
								.setHostnameVerifier((HostnameVerifier) trustManager);
					}
				}
				// Headers and timeouts must be set before getInputStream, which opens the
				// connection.
				applyRequest(httpRequest, httpURLConnection);
				// When the request opts out of reading, the body stays unset and only the status
				// code and headers are filled in.
				if (httpRequest.shouldReadResponse()) {
				   InputStream in = httpURLConnection.getInputStream();
				   byte[] rb = readStream(in);
				   if (null != rb ) {
					   // Decoded with the fixed charset whatever the response declares as its
					   // content type.
					   String responseMessage = new String(rb, charset);
					   httpResponse.setResponseBody(responseMessage);
				   }
			    }
				// getResponseCode connects here when the body read was skipped, and any
				// IOException it throws reaches the handlers below.
				readResponse(httpURLConnection, httpResponse);
				return httpResponse;
			} catch (MalformedURLException e) {
				Logger.error(stringTable[5],
				      new StringBuilder(stringTable[9]).append(e.getMessage()).toString());
			    httpResponse.setResponseCode(3004);
			    httpResponse.setResponseBody(stringTable[6]);
			} catch (IOException e) {
				// 2998 is the default for I/O errors; the checks below replace code and body for
				// three subclasses, e.g. a SocketTimeoutException ends as 3001 with the text in
				// stringTable[3].
				httpResponse.setResponseCode(2998);
				httpResponse.setResponseBody(stringTable[1]);
			    if (e instanceof java.net.SocketTimeoutException) {
			    	httpResponse.setResponseCode(3001); //general timeout
			    	httpResponse.setResponseBody(stringTable[3]);
			    } else if (e instanceof UnknownHostException) {
			    	httpResponse.setResponseCode(3003); //can not resolve domain.
			    	httpResponse.setResponseBody(stringTable[0]);
			    } else if (e instanceof SSLHandshakeException) {
			    	httpResponse.setResponseCode(3005);
			    	httpResponse.setResponseBody(stringTable[8]);
			    	// Sticky: later initSsl calls skip the custom trust manager.
			    	sslHandshakeFailed = true;
			    }
			    Logger.error(stringTable[5],
			    new StringBuilder(stringTable[10]).append(e.getMessage()).toString());
			} catch (StackOverflowError e) {
				Logger.error(stringTable[5], stringTable[11]);
			    httpResponse.setResponseCode(3007);
			    httpResponse.setResponseBody(stringTable[11]);
			} catch (Exception e) {
				Logger.error(stringTable[5],
					 new StringBuilder(stringTable[4]).append(e.getMessage()).toString());
			    httpResponse.setResponseCode(3006);
			    httpResponse.setResponseBody(new StringBuilder(stringTable[7]).append(e.getMessage()).toString());
			} finally {
				// Runs on success and on error paths alike, after the value to return has been
				// fixed.
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
		}
		return httpResponse;
	}

	/**
	 * Wraps the URL in an HttpRequest built from it alone.
	 */
	public static HttpResponse doGet(Context context, String url) {
		return doGet(context, new HttpRequest(url));
	}

	/**
	 * Builds an HttpRequest from the URL and map, sends it through doPost and returns only the
	 * body text, which after a failure is the error message doPost set.
	 */
	public static String doGetWithParams(Context context, String url,
			Map<String, String> params) {
		HttpRequest request = new HttpRequest(url, params);
		HttpResponse response = doPost(context, request);
		return response == null ? null : response.getResponseBody();
	}

	/**
	 * Appends serviceName, equalsSign and queryString to host, preceded by queryPrefix when the
	 * host lacks it and by paramSeparator when it has it; e.g. host H without the prefix, service
	 * S and query Q give H, queryPrefix, S, equalsSign, Q in that order. A host that
	 * StringUtils.isEmpty rejects is returned as it is.
	 */
	public static String buildUrl(String host, String serviceName,
			String queryString) {
		String url = host;
		if (!StringUtils.isEmpty(host)) {
			StringBuilder sb = new StringBuilder(host);
			if (!host.contains(queryPrefix)) {
				sb.append(queryPrefix);
			} else {
				sb.append(paramSeparator);
			}
			url = sb.append(serviceName).append(equalsSign)
					.append(queryString).toString();
		}
		return url;
	}

	/**
	 * Concatenates url, queryPrefix and the unencoded query from buildQueryString, adding the
	 * prefix only when StringUtils.isEmpty rejects neither side of it.
	 */
	public static String buildUrlWithParams(String url,
			Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(url)) {
			sb.append(url);
		}
		String queryString = buildQueryString(params);
		if (!StringUtils.isEmpty(queryString)) {
			sb.append(queryPrefix).append(queryString);
		}
		return sb.toString();
	}

	/**
	 * Joins entries in the map's iteration order as key, equalsSign, value, with paramSeparator
	 * between pairs but not after the last; nothing is encoded. A null or empty map gives null
	 * rather than text, e.g. entries a=1 then b=2 give a, equalsSign, 1, paramSeparator, b,
	 * equalsSign, 2.
	 */
	public static String buildQueryString(Map<String, String> params) {
		String queryString = null;
		if (params != null && params.size() != 0) {
			StringBuilder sb = new StringBuilder();
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> param = it.next();
				sb.append(param.getKey()).append(equalsSign)
						.append(param.getValue());
				if (it.hasNext()) {
					sb.append(paramSeparator);
				}
			}
			queryString = sb.toString();
		}
		return queryString;
	}

	/**
	 * Rebuilds sslContext with the protocol named in stringTable[16]. Before any handshake failure
	 * it installs a new CustomTrustManager as the only trust manager; afterwards it passes null so
	 * the platform's default trust managers apply, with a new SecureRandom. Both exceptions are
	 * printed and swallowed, so callers only see whatever sslContext holds.
	 */
	public static void initSsl() {
		try {
			if (sslHandshakeFailed) {
				sslContext = SSLContext.getInstance(stringTable[16]);
				sslContext.init(null, null, new SecureRandom());
			} else {
				TrustManager[] trustManagers = new TrustManager[1];
				trustManager = new CustomTrustManager();
				trustManagers[0] = trustManager;
				sslContext = SSLContext.getInstance(stringTable[16]);
				sslContext.init(null, trustManagers, null);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once; the GET runs in RequestTask.doInBackground on a background thread.
	 */
	public static void doGetAsync(Context context, HttpRequest request,
			Callback callback) {
		new RequestTask(context, callback).execute(request);
	}

	/**
	 * UrlRequestTask takes the callback before the context, the reverse of RequestTask's argument
	 * order.
	 */
	public static void doGetAsync(Context context, String url, Callback callback) {
		new UrlRequestTask(callback, context).execute(url);
	}

	/**
	 * Copies headers, then only non-negative timeouts; a negative value leaves the connection's
	 * own setting, while 0 is passed through and means no timeout to HttpURLConnection.
	 */
	private static void applyRequest(HttpRequest httpRequest,
			HttpURLConnection httpURLConnection) {
		if (null != httpRequest && null != httpURLConnection) {
			applyHeaders(httpRequest.getHeaders(), httpURLConnection);
			if (httpRequest.getConnectTimeout() >= 0) {
				httpURLConnection.setConnectTimeout(httpRequest.getConnectTimeout());
			}
			if (httpRequest.getReadTimeout() >= 0) {
				httpURLConnection.setReadTimeout(httpRequest.getReadTimeout());
			}
		}
	}

	/**
	 * Stores the status and copies two response headers, read by the names in stringTable[14] and
	 * [12], into the response under the names in stringTable[15] and [13]; getResponseCode may
	 * throw IOException to the caller.
	 */
	private static void readResponse(HttpURLConnection httpURLConnection, HttpResponse httpResponse) throws IOException {
		if (null != httpURLConnection) {
			httpResponse.setResponseCode(httpURLConnection.getResponseCode());
			httpResponse.setHeader(stringTable[15], httpURLConnection.getHeaderField(stringTable[14]));
			httpResponse.setHeader(stringTable[13], httpURLConnection.getHeaderField(stringTable[12]));
		}
	}

	/**
	 * Sets every header whose key StringUtils.isEmpty rejects, passing values as they are; a null
	 * or empty map or a null connection does nothing. Must run before the connection opens.
	 */
	public static void applyHeaders(Map<String, String> headers,
			HttpURLConnection httpURLConnection) {
		if (null != headers && headers.size() != 0) {
			if (null != httpURLConnection) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					if (!StringUtils.isEmpty(header.getKey())) {
						httpURLConnection.setRequestProperty(header.getKey(),
								header.getValue());
					}
				}
			}
		}
	}

	/**
	 * Reads to end of stream in 1024-byte chunks and closes the stream; the result is never null,
	 * an empty stream giving an empty array. If read throws, the exception propagates before close
	 * runs.
	 */
	public static byte[] readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		inputStream.close();
		return outputStream.toByteArray();
	}

	/**
	 * Blocking GET returning only the body, which holds an error message instead of page content
	 * when the request failed.
	 */
	public static String requestString(Context context, HttpRequest request) {
		HttpResponse response = doGet(context, request);
		return null == response ? null : response.getResponseBody();
	}

	/**
	 * Synchronous GET request.
	 *
	 * @return the content of the whole result page.
	 */
	public static String requestString(Context context, String url) {
		// After a failure the returned text is doGet's error message, so callers cannot tell it
		// from page content.
		HttpRequest request = new HttpRequest(url);
		HttpResponse response = doGet(context, request);
		return null == response ? null : response.getResponseBody();
	}

	/**
	 * Same layout as buildUrlWithParams, but values are URL-encoded with charset while keys are
	 * appended as they are.
	 */
	public static String buildEncodedUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(url)) {
			sb.append(url);
		}
		String queryString = buildEncodedQuery(params);
		if (!StringUtils.isEmpty(queryString)) {
			sb.append(queryPrefix).append(queryString);
		}
		return sb.toString();
	}

	/**
	 * Gives an empty builder's text rather than null for a null or empty map. Only values pass
	 * through URLEncoder; if encoding throws, e.g. on a null value, the pairs appended so far are
	 * kept and the rest are dropped.
	 */
	public static String buildEncodedQuery(Map<String, String> params) {
		StringBuilder sb = new StringBuilder(emptyValue);
		if (params != null && params.size() > 0) {
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			try {
				while (it.hasNext()) {
					Map.Entry<String, String> pair = it.next();
					sb.append(pair.getKey()).append(equalsSign)
							.append(URLEncoder.encode(pair.getValue(), charset));
					if (it.hasNext()) {
						sb.append(paramSeparator);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Same flow, return rules and error codes as doGet, plus setting the request method, enabling
	 * output and writing an optional body before the response is read.
	 */
	public static HttpResponse doPost(Context context, HttpRequest httpRequest) {
		HttpResponse httpResponse = null;
		if (null != httpRequest) {
			httpResponse = new HttpResponse(httpRequest.getUrl());
			HttpURLConnection httpURLConnection = null;
			try {
				httpURLConnection = openConnection(context,
						httpRequest.getUrl());
				if (httpURLConnection instanceof HttpsURLConnection) {
					initSsl();
					if (sslContext != null) {
						((HttpsURLConnection) httpURLConnection)
								.setSSLSocketFactory(sslContext.getSocketFactory());
					}
					if (null != trustManager) {
						((HttpsURLConnection) httpURLConnection)
								.setHostnameVerifier((HostnameVerifier) trustManager);
					}
				}
				applyRequest(httpRequest, httpURLConnection);
				// The method name comes from stringTable[2]; it has to be set before any stream of
				// the connection is opened.
				httpURLConnection.setRequestMethod(stringTable[2]);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				byte[] body = httpRequest.getBody();
				if (null != body) {
					// getOutputStream opens the connection, so applyRequest and setRequestMethod
					// must come first; the stream is left open and reading the response next
					// completes the request.
					httpURLConnection.getOutputStream().write(body);
				}
				if (httpRequest.shouldReadResponse()) {
				   InputStream in = httpURLConnection.getInputStream();
				   byte[] rb = readStream(in);
				   if (null != rb ) {
					   String responseMessage = new String(rb, charset);
					   httpResponse.setResponseBody(responseMessage);
				   }
			    }
				readResponse(httpURLConnection, httpResponse);
				return httpResponse;
			} catch (MalformedURLException e) {
				Logger.error(stringTable[5],
					  new StringBuilder(stringTable[9]).append(e.getMessage()).toString());
			    httpResponse.setResponseCode(3004);
			    httpResponse.setResponseBody(stringTable[6]);
			} catch (IOException e) {
				httpResponse.setResponseCode(2998);
				httpResponse.setResponseBody(stringTable[1]);
			    if (e instanceof java.net.SocketTimeoutException) {
			      httpResponse.setResponseCode(3001); //general timeout
			      httpResponse.setResponseBody(stringTable[3]);
			    } else if (e instanceof UnknownHostException) {
			      httpResponse.setResponseCode(3003); //can not resolve domain.
			      httpResponse.setResponseBody(stringTable[0]);
			    } else if (e instanceof SSLHandshakeException) {
			      httpResponse.setResponseCode(3005);
			      httpResponse.setResponseBody(stringTable[8]);
			      // Same sticky flag as in doGet.
			      sslHandshakeFailed = true;
			    }
			    Logger.error(stringTable[5], new StringBuilder(stringTable[10]).append(e.getMessage()).toString());
			} catch (StackOverflowError e) {
				Logger.error(stringTable[5], stringTable[11]);
				httpResponse.setResponseCode(3007);
				httpResponse.setResponseBody(stringTable[11]);
			} catch (Exception e) {
				Logger.error(stringTable[5], new StringBuilder(stringTable[4]).append(e.getMessage()).toString());
				httpResponse.setResponseCode(3006);
				httpResponse.setResponseBody(new StringBuilder(stringTable[7]).append(e.getMessage()).toString());
			} finally {
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
		}
		return httpResponse;
	}

	/**
	 * Sends to the URL with an HttpRequest built from it alone.
	 */
	public static HttpResponse doPost(Context context, String url) {
		HttpRequest request = new HttpRequest(url);
		return doPost(context, request);
	}

	/**
	 * Body text of doPost, which holds an error message when the request failed.
	 */
	public static String postString(Context context, String url) {
		HttpResponse response = doPost(context, new HttpRequest(url));
		return null == response ? null : response.getResponseBody();
	}

	/**
	 * Uses an HTTP proxy on port 80 only when a context is given, the package holds the permission
	 * named in stringTable[20], the active network is not Wi-Fi and its extra info equals one of
	 * three APN names; in any other case it opens a direct connection. A malformed URL throws from
	 * the URL constructor before any check.
	 */
	@SuppressWarnings("deprecation")
	public static HttpURLConnection openConnection(Context context, String url) throws IOException {
		URL urlObj = new URL(url);
		HttpURLConnection httpURLConnection = null;
		
		if (context != null && PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
				stringTable[20],
				context.getPackageName())) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(stringTable[18]);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// A null NetworkInfo, when no network is active, falls through to the direct
			// connection.
			if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
				String apn = info.getExtraInfo();
				if (apn != null) {
					// certain mobile APNs need to go through the HTTP proxy
					if (apn.equals(stringTable[17])
							|| apn.equals(stringTable[19])
							|| apn.equals(stringTable[21])) {
						SocketAddress sa = new InetSocketAddress(proxyHost, 80);
						Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
						httpURLConnection = (HttpURLConnection) urlObj.openConnection(proxy);
					}
				}
			}
		}
		if (null == httpURLConnection) {
			httpURLConnection = (HttpURLConnection) urlObj.openConnection();
		}
		return httpURLConnection;
	}

	/**
	 * Decoded constants read by fixed index: log tag, response messages, header names, SSL
	 * protocol, permission, system service and APN names, and the date pattern.
	 */
	private static final String[] stringTable;

	// Decodes the string constants; every character is XORed with a five-value rolling mask.
	static {
		// The key drives a state machine: key 22 yields charset, key 23 yields proxyHost, then the
		// default branch stores table[0] and keys 0 to 20 fill table[1] to table[21], with key 21
		// storing table[22] and ending the loop.
		String[] table = new String[23];
		int index = 0;
		int key = 22;
		String data = "";
		String decodedCharset = null;
		String decodedProxyHost = null;
		decrypt:
		while (true) {
			char[] chars = data.toCharArray();
			int dataLen = chars.length;
			int pos = 0;
			do {
				char c = chars[pos];
				int mask;
				switch (pos % 5) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 113;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 104;
					break;
				default:
					mask = 110;
					break;
				}
				// The mask repeats every five positions, e.g. positions 0 and 5 both use 70,
				// position 1 uses 113.
				chars[pos] = (char) (c ^ mask);
				pos++;
			} while (dataLen > pos);
			// intern() makes each decoded string the same instance as any equal literal.
			String value = new String(chars).intern();
			switch (key) {
			case 0:
				table[index] = value;
				data = "";
				key = 1;
				index = 2;
				continue decrypt;
			case 1:
				table[index] = value;
				data = "";
				key = 2;
				index = 3;
				continue decrypt;
			case 2:
				table[index] = value;
				data = "";
				key = 3;
				index = 4;
				continue decrypt;
			case 3:
				table[index] = value;
				data = "";
				key = 4;
				index = 5;
				continue decrypt;
			case 4:
				table[index] = value;
				data = "";
				key = 5;
				index = 6;
				continue decrypt;
			case 5:
				table[index] = value;
				data = "";
				key = 6;
				index = 7;
				continue decrypt;
			case 6:
				table[index] = value;
				data = "";
				key = 7;
				index = 8;
				continue decrypt;
			case 7:
				table[index] = value;
				data = "";
				key = 8;
				index = 9;
				continue decrypt;
			case 8:
				table[index] = value;
				data = "";
				key = 9;
				index = 10;
				continue decrypt;
			case 9:
				table[index] = value;
				data = "";
				key = 10;
				index = 11;
				continue decrypt;
			case 10:
				table[index] = value;
				data = "";
				key = 11;
				index = 12;
				continue decrypt;
			case 11:
				table[index] = value;
				data = "";
				key = 12;
				index = 13;
				continue decrypt;
			case 12:
				table[index] = value;
				data = "";
				key = 13;
				index = 14;
				continue decrypt;
			case 13:
				table[index] = value;
				data = "";
				key = 14;
				index = 15;
				continue decrypt;
			case 14:
				table[index] = value;
				data = "";
				key = 15;
				index = 16;
				continue decrypt;
			case 15:
				table[index] = value;
				data = "";
				key = 16;
				index = 17;
				continue decrypt;
			case 16:
				table[index] = value;
				data = "";
				key = 17;
				index = 18;
				continue decrypt;
			case 17:
				table[index] = value;
				data = "";
				key = 18;
				index = 19;
				continue decrypt;
			case 18:
				table[index] = value;
				data = "";
				key = 19;
				index = 20;
				continue decrypt;
			case 19:
				table[index] = value;
				data = "";
				key = 20;
				index = 21;
				continue decrypt;
			case 20:
				table[index] = value;
				data = "";
				key = 21;
				index = 22;
				continue decrypt;
			case 21:
				table[index] = value;
				break decrypt;
			case 22:
				decodedCharset = value;
				data = "";
				key = 23;
				continue decrypt;
			case 23:
				decodedProxyHost = value;
				data = "";
				key = -1;
				continue decrypt;
			default:
				table[index] = value;
				data = "";
				key = 0;
				index = 1;
				continue decrypt;
			}
		}
		// The final fields are assigned only after the loop so each is set exactly once;
		// dateFormat needs stringTable[22], the last entry decoded.
		charset = decodedCharset;
		proxyHost = decodedProxyHost;
		stringTable = table;
		dateFormat = new SimpleDateFormat(stringTable[22], Locale.ENGLISH);
	}
}
