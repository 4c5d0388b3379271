/*
 * Carries a security token, a key id and secret, a session name, an expiration, and a storage
 * directory, area and bucket name, all as unparsed strings.
 */
package com.calmevel.haidongnbaspace.network.response;

public class STSResponse extends BaseResponse {
    public String security_token;
    public String expiration;
    public String session_name;
    public String access_key_secret;
    public String access_key_id;
    public String oss_dir_name;
    public String oss_area;
    public String oss_bucket_name;

    @Override
    public void permissionFilter() {

    }
}
