/*
 * Carries an id, a screen name and a large avatar url as strings.
 */
package com.calmevel.haidongnbaspace.network.response;

public class WBAccessInfoResponse extends BaseResponse {

    public String id;
    public String screen_name;
    public String avatar_large;

    @Override
    public void permissionFilter() {

    }
}
