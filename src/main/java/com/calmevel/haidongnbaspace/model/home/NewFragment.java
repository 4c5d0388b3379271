package com.calmevel.haidongnbaspace.model.home;

/**
 * The newest topics first, listed as RecommendFragment lists the popular ones.
 */
public class NewFragment extends RecommendFragment {
    @Override
    protected String type() {
        return "newest";
    }
}
