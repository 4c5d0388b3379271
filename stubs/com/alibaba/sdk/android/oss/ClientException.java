/*
 * Stand-in for Aliyun's OSS ClientException: a local failure such as an unreadable file.
 */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(Throwable cause) {
        super(cause);
    }
}
