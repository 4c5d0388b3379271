package com.calmevel.haidongnbaspace.model.message;

import com.calmevel.haidongnbaspace.controller.BaseFragment;

// SKELETON: compile-only placeholder, replaced by the screen's own code
public class ChatFragment extends BaseFragment {
}
