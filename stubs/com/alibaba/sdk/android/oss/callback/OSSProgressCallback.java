/*
 * Stand-in for Aliyun's OSS OSSProgressCallback: bytes done and total of a transfer.
 */
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
