/*
 * Holds a list of BoardTopic entries; the list stays null until something sets it.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.BoardTopic;

import java.util.List;

public class BoardsRecommendTopicResponse extends BaseResponse {
    public List<BoardTopic> boards;

    @Override
    public void permissionFilter() {

    }
}
