/*
 * Exception for an HTTP error status that keeps the status code, message and response body as
 * separate fields and also joins all three into the superclass message.
 */
package com.danikula.videocache;

import java.util.Locale;

public class ProxyHttpCodeException extends ProxyCacheException {
    private int httpCode;
    private String message;
    private String body;

    public ProxyHttpCodeException(int httpCode, String message, String body) {
        // Formatted with the default locale, so code 404, message "Not Found" and body "x" become
        // "Http code : 404 Not Found", a newline, then " x".
        super(String.format(Locale.getDefault(), "Http code : %d %s\n %s", httpCode, message, body));
        this.httpCode = httpCode;
        this.message = message;
        this.body = body;
    }

    public int httpCode() {
        return httpCode;
    }

    public String message() {
        return message;
    }

    public String body() {
        return body;
    }
}
