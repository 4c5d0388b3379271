package com.calmevel.haidongnbaspace.model.home;

import com.calmevel.haidongnbaspace.controller.BaseActivity;

// SKELETON: compile-only placeholder, replaced by the screen's own code
public class WebViewActivity extends BaseActivity {
}
