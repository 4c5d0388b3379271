/*
 * Carries a boolean validate flag and a code string.
 */
package com.calmevel.haidongnbaspace.network.response;

public class NicknameResponse extends BaseResponse {
    public boolean validate;
    public String code;

    @Override
    public void permissionFilter() {

    }
}
