/*
 * Carries a single url string on top of the shared BaseResponse fields.
 */
package com.calmevel.haidongnbaspace.network.response;

public class AvatarResponse extends BaseResponse {
    public String url;

    @Override
    public void permissionFilter() {

    }
}
