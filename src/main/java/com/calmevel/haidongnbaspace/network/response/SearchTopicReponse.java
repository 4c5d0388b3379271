/*
 * Holds a list of SearchTopic results with a Meta object; both stay null until they are set.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Meta;
import com.calmevel.haidongnbaspace.network.response.model.SearchTopic;

import java.util.List;

public class SearchTopicReponse extends BaseResponse {
    public List<SearchTopic> topics;
    public Meta meta;

    @Override
    public void permissionFilter() {

    }
}
