/*
 * Plain holder for a list of ConversationMessage objects, with no logic.
 */
package com.calmevel.haidongnbaspace.model.message;

import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;

import java.util.List;

public class HistoryMessage {

    public List<ConversationMessage> messages;

}
