/*
 * Stand-in for Aliyun's OSS ServiceException: the store refused the request, e.g. "NoSuchKey".
 */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    private final String errorCode;
    private final String rawMessage;

    public ServiceException(String errorCode, String rawMessage) {
        super(errorCode + ": " + rawMessage);
        this.errorCode = errorCode;
        this.rawMessage = rawMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * This is empty here, whereas the SDK gives the server's request id.
     */
    public String getRequestId() {
        return "";
    }

    public String getHostId() {
        return "localhost";
    }

    public String getRawMessage() {
        return rawMessage;
    }
}
