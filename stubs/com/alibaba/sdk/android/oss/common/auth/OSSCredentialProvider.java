/*
 * Stand-in for Aliyun's OSS OSSCredentialProvider.
 */
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
