/*
 * POSTs to user/avatar; with file parts added it goes as multipart.
 */
package com.calmevel.haidongnbaspace.network.request;

public class AvatarRequest extends BaseRequest {
    public AvatarRequest() {
        super("POST", "user/avatar");
    }
}
