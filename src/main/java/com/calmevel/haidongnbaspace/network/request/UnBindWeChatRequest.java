/*
 * Starts a DELETE on the user's wechat path to unbind it.
 */
package com.calmevel.haidongnbaspace.network.request;

public class UnBindWeChatRequest extends BaseRequest {
    public UnBindWeChatRequest() {
        super("DELETE", "user/wechat");
    }
}
