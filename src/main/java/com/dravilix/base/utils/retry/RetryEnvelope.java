/*
 * Carries a payload and a code, with a retry limit of three by default.
 */
package com.dravilix.base.utils.retry;

public  class RetryEnvelope {

    public static final int MAX_RETRY = 3;

    public Object payload;

    public int code;

    public int retryLimit = MAX_RETRY;

}
