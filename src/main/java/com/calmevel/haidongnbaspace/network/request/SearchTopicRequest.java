/*
 * GETs search/topics; params go as URL query parameters.
 */
package com.calmevel.haidongnbaspace.network.request;

public class SearchTopicRequest extends BaseRequest {
    public SearchTopicRequest() {
        super("GET", "search/topics");
    }
}
