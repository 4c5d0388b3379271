package com.calmevel.haidongnbaspace.model.home;

/**
 * The topics with the latest replies first, listed as RecommendFragment lists the popular ones.
 */
public class ReplyFragment extends RecommendFragment {
    @Override
    protected String type() {
        return "last_replied";
    }
}
