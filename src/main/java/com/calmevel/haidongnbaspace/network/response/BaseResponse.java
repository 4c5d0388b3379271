/*
 * Abstract base for every response type here: it keeps per-call metadata and makes each subclass
 * implement permissionFilter.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.handler.Error;
import com.calmevel.haidongnbaspace.network.request.BaseRequest;

import java.io.Serializable;

import okhttp3.Headers;

public abstract class BaseResponse implements Serializable {
    /**
     * Marked transient, so Java serialization of a response skips these four fields, including the
     * OkHttp headers.
     */
    public transient int respCode;
    public transient Headers headers;
    public transient Error respError = new Error();
    public transient BaseRequest baseRequest;

    public abstract void permissionFilter();
}
