/*
 * GETs its path from the API host, attaching the session when one is stored.
 */
package com.calmevel.haidongnbaspace.network.request;

public class STSRequest extends BaseRequest {
    public STSRequest() {
        super("GET", "aliyun_sts_token");
    }
}
