/*
 * Holds one page of Replies with its Meta; neither is initialised, so both can be null.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Meta;
import com.calmevel.haidongnbaspace.network.response.model.Replies;

import java.util.List;

public class RepliesResponse extends BaseResponse {
    public List<Replies> replies;
    public Meta meta;

    @Override
    public void permissionFilter() {

    }
}
