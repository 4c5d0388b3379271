package com.calmevel.haidongnbaspace.network.handler;

/**
 * The error body of a failed request; code is the server's error code, null when the request
 * never got an answer.
 */
public class Error {
    public String code;
}
