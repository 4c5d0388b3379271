/*
 * Stand-in for the Weibo SDK's WeiboAuthListener: the answer to an authorisation, with the token's
 * values on success.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
