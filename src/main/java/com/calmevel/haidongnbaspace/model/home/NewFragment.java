package com.calmevel.haidongnbaspace.model.home;

import com.calmevel.haidongnbaspace.controller.BaseFragment;

// SKELETON: compile-only placeholder, replaced by the screen's own code
public class NewFragment extends BaseFragment {
}
