/*
 * Stand-in for Aliyun's OSS OSSStsTokenCredentialProvider; the local store takes no credentials.
 */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider implements OSSCredentialProvider {
    public OSSStsTokenCredentialProvider(String accessKeyId, String accessKeySecret, String securityToken) {
    }
}
