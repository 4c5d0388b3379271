/*
 * POSTs to user/weibo, sending its params as a form body.
 */
package com.calmevel.haidongnbaspace.network.request;

public class BindWeiBoRequest extends BaseRequest {
    public BindWeiBoRequest() {
        super("POST", "user/weibo");
    }
}
