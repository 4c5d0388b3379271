/*
 * POSTs to boards/<boardId>/topics as a form, or as multipart when file parts are added.
 */
package com.calmevel.haidongnbaspace.network.request;

public class PublishTopicRequest extends BaseRequest {
    public PublishTopicRequest(String boardId) {
        super("POST", "boards/" + boardId + "/topics");
    }
}
