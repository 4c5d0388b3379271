/*
 * Stand-in for the Weibo SDK's AuthInfo (Weibo sign-in is not rebuilt here): the app key, redirect
 * URL and scope of an authorisation.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
