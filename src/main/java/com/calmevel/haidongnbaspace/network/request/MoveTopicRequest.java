/*
 * POSTs to topics/move; unlike close or open, the path holds no id.
 */
package com.calmevel.haidongnbaspace.network.request;

public class MoveTopicRequest extends BaseRequest {
    public MoveTopicRequest() {
        super("POST", "topics/move");
    }
}
