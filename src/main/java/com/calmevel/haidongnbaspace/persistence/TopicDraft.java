package com.calmevel.haidongnbaspace.persistence;

import java.io.Serializable;
import java.util.List;

public class TopicDraft implements Serializable {

    public String draftId;
    public String topicId;
    public String title;
    /**
     * Creation time in seconds as float text: 1700000000123 ms gives "1.7E9".
     */
    public String date = String.valueOf((System.currentTimeMillis() / 1000f));//时间戳
    public String boardId;
    public String boardName;
    public List<TopicDraftContent> contents;

}
