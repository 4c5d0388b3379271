/*
 * Stand-in for the WeChat SDK's BaseReq: the type of a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
