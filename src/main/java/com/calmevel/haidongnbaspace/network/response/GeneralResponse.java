/*
 * Adds no fields, carrying only what BaseResponse holds.
 */
package com.calmevel.haidongnbaspace.network.response;

public class GeneralResponse extends BaseResponse {
    @Override
    public void permissionFilter() {

    }
}
