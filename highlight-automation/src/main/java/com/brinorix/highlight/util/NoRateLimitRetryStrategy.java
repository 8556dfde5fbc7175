/*
 * Sets up Apache HttpClient retries so that only a 503 response is retried, once, after a
 * one-second wait; 429 is not listed, so it is never retried.
 */
package com.brinorix.highlight.util;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;

import javax.net.ssl.SSLException;

import org.apache.hc.client5.http.impl.DefaultHttpRequestRetryStrategy;
import org.apache.hc.core5.http.ConnectionClosedException;
import org.apache.hc.core5.util.TimeValue;

public class NoRateLimitRetryStrategy extends DefaultHttpRequestRetryStrategy {

    public NoRateLimitRetryStrategy() {
        // These exception classes are the ones never retried, so connection and SSL failures
        // surface at once.
        super(1, TimeValue.ofSeconds(1), Arrays.asList(
                InterruptedIOException.class,
                UnknownHostException.class,
                ConnectException.class,
                ConnectionClosedException.class,
                NoRouteToHostException.class,
                SSLException.class
        ), Collections.singletonList(503));
    }
}
