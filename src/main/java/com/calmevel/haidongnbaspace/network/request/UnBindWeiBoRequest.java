/*
 * Starts a DELETE on the user's weibo path to unbind it.
 */
package com.calmevel.haidongnbaspace.network.request;

public class UnBindWeiBoRequest extends BaseRequest {
    public UnBindWeiBoRequest() {
        super("DELETE", "user/weibo");
    }
}
