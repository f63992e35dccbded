/*
 * IOException that carries the non-2xx status code. Its message is "HTTP " plus the code and, when
 * given, the server's reason, e.g. "HTTP 404 Not Found".
 */
package com.dravilix.base.utils.http;

import java.io.IOException;

/**
 * The server answered with an HTTP status other than 2xx.
 */
public class HttpConnectionResultException extends IOException {

    private final int errorCode;

    public HttpConnectionResultException(int errorCode, String message) {
        super("HTTP " + errorCode + (message != null ? " " + message : ""));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
