/*
 * Starts a GET of the topics collection path, with no arguments.
 */
package com.calmevel.haidongnbaspace.network.request;

public class TopicsRequest extends BaseRequest {
    public TopicsRequest() {
        super("GET", "topics");
    }
}
