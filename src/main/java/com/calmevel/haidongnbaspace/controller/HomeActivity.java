package com.calmevel.haidongnbaspace.controller;


// SKELETON: compile-only placeholder, replaced by the screen's own code
public class HomeActivity extends BaseActivity {
}
