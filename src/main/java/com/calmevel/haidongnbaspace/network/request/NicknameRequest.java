/*
 * GETs validates/nickname; its params go in the URL query, not a body.
 */
package com.calmevel.haidongnbaspace.network.request;

public class NicknameRequest extends BaseRequest {
    public NicknameRequest() {
        super("GET", "validates/nickname");
    }
}
