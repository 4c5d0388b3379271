/*
 * Bundles a single Replies item, its Topic and a list of further Replies; all three start null.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Replies;
import com.calmevel.haidongnbaspace.network.response.model.Topic;

import java.util.List;

public class NearRepliesReponse extends BaseResponse {

    public Replies reply;
    public Topic topic;
    public List<Replies> replies;

    @Override
    public void permissionFilter() {

    }
}
