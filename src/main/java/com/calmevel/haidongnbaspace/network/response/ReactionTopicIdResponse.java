/*
 * Carries reaction counts and the user's own reactions; the list starts empty and the counts
 * object starts null.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Reactions;

import java.util.ArrayList;
import java.util.List;

public class ReactionTopicIdResponse extends BaseResponse {
    public Reactions reactions_count;
    public List<String> my_reactions = new ArrayList<>();

    @Override
    public void permissionFilter() {

    }
}
