/*
 * GETs boards from the API host; params go in the query.
 */
package com.calmevel.haidongnbaspace.network.request;

public class BoardsRequest extends BaseRequest {
    public BoardsRequest() {
        super("GET", "boards");
    }
}
