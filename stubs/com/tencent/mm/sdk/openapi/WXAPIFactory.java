/*
 * Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI answers every request with false, as the
 * real SDK does when WeChat is not installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(SendAuth.Req req) {
                return false;
            }
        };
    }
}
