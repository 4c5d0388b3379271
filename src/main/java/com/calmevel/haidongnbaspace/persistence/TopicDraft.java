package com.calmevel.haidongnbaspace.persistence;

import java.io.Serializable;
import java.util.List;

public class TopicDraft implements Serializable {

    public String draftId;
    public String topicId;
    public String title;
    /**
     * Creation time in whole seconds as text: 1700000000123 ms gives "1700000000".
     */
    public String date = String.valueOf(System.currentTimeMillis() / 1000);//时间戳
    public String boardId;
    public String boardName;
    public List<TopicDraftContent> contents;

}
