package com.calmevel.haidongnbaspace.model.message;

import com.calmevel.haidongnbaspace.controller.BaseActivity;

// SKELETON: compile-only placeholder, replaced by the screen's own code
public class TakeVideoActivity extends BaseActivity {
}
