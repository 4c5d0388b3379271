/*
 * Keeps one in-memory list of conversations, most recent first, and writes each change to
 * ConversationDatabase. initRepo seeds the list, update moves or inserts a conversation at the
 * front when a message arrives, getConversations reloads it from the database, and release empties
 * it and drops the singleton.
 */
package com.calmevel.haidongnbaspace.network.im;

import com.calmevel.haidongnbaspace.network.response.model.Conversation;
import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;
import com.calmevel.haidongnbaspace.persistence.ConversationDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConversationStore {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built store to
     * other threads.
     */
    private static volatile ConversationStore instance = null;
    public List<Conversation> conversations = new ArrayList<>();

    private ConversationStore() {
    }

    public static ConversationStore getInstance() {
        if (instance == null) {
            synchronized (ConversationStore.class) {
                if (instance == null) {
                    instance = new ConversationStore();
                }
            }
        }
        return instance;
    }

    void initRepo(List<Conversation> conversations) {
        this.conversations.clear();
        this.conversations.addAll(conversations);
    }

    void update(String channel, ConversationMessage message) {
        // With no conversation on the message, the stored one with the same channel takes the
        // message as top_message and its ts as read_ts, moves to index 0 and is saved; an unknown
        // channel changes nothing.
        if (message.conversation == null) {
            Iterator<Conversation> iterator = conversations.iterator();
            while (iterator.hasNext()) {
                Conversation conversation = iterator.next();
                if (channel.equals(conversation.channel)) {
                    conversation.top_message = message;
                    conversation.read_ts = message.ts;
                    conversations.remove(conversation);
                    conversations.add(0, conversation);
                    ConversationDatabase.updateConversation(conversation);
                    break;
                }
            }
            return;
        }
        message.conversation.top_message = message;
        conversations.add(0, message.conversation);
        ConversationDatabase.addOneConversation(message.conversation);
    }

    public List<Conversation> getConversations() {
        // Replaces the list object instead of refilling it, so a list handed out before this call
        // is no longer the one update changes.
        conversations = ConversationDatabase.getAllConversation();
        return conversations;
    }

    public void release() {
        // Also empties the list an earlier getConversations returned; the next getInstance call
        // builds a new store.
        conversations.clear();
        instance = null;
    }
}
