package com.calmevel.haidongnbaspace.model.boards;

import com.calmevel.haidongnbaspace.controller.BaseFragment;
import com.calmevel.haidongnbaspace.network.response.STSResponse;
import com.calmevel.haidongnbaspace.persistence.TopicDraft;

import java.util.List;

// SKELETON: compile-only placeholder, replaced by the screen's own code
public class PublishBoardContentFragment extends BaseFragment {
    public String getTitle() {
        return null;
    }

    public String getContent(STSResponse sts) {
        return null;
    }

    public List<String> getImages() {
        return null;
    }

    public String findFirstAttachment() {
        return null;
    }

    public void addImage(String path) {
    }

    public void addVideoEditText(String url) {
    }

    public TopicDraft saveDraftContent() {
        return null;
    }
}
