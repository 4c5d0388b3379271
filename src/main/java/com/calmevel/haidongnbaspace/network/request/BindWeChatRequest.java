/*
 * POSTs to user/wechat, sending its params as a form body.
 */
package com.calmevel.haidongnbaspace.network.request;

public class BindWeChatRequest extends BaseRequest {
    public BindWeChatRequest() {
        super("POST", "user/wechat");
    }
}
