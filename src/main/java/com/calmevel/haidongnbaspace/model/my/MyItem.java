/*
 * Menu row model with an icon resource, title, tag and bind flag. The constructor sets the item
 * type. For the phone, wechat or weibo titles it also sets a tag that the adapter matches against
 * the user's login methods, and other titles keep a null tag.
 */
package com.calmevel.haidongnbaspace.model.my;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;

public class MyItem extends MyBaseItem {
    public int resId;
    public String title;
    public String tag;
    public boolean isBind;

    public MyItem(int resId, String title) {
        this.type = TYPE_ITEM;
        this.resId = resId;
        this.title = title;
        if (title.equals(MainApplication.getApp().getResources().getString(R.string.phone))) {
            tag = "mobile";
        } else if (title.equals(MainApplication.getApp().getResources().getString(R.string.wechat))) {
            tag = "wechat";
        } else if (title.equals(MainApplication.getApp().getResources().getString(R.string.weibo))) {
            tag = "weibo";
        }
    }
}
