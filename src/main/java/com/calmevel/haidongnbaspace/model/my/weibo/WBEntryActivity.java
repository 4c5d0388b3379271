package com.calmevel.haidongnbaspace.model.my.weibo;

import com.calmevel.haidongnbaspace.controller.BaseActivity;

// SKELETON: compile-only placeholder, replaced by the screen's own code
public class WBEntryActivity extends BaseActivity {
}
