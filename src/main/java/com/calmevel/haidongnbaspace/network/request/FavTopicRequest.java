/*
 * GETs user/favorited_topics; params, if any, go in the query string.
 */
package com.calmevel.haidongnbaspace.network.request;

public class FavTopicRequest extends BaseRequest {
    public FavTopicRequest() {
        super("GET", "user/favorited_topics");
    }
}
