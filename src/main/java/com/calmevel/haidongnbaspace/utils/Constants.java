/*
 * Holds the shared string keys and values that screens pass to each other: Intent extra names,
 * action names, reaction names and notification kind names, plus one storage path and one int
 * code. Sender and receiver must both use the same constant, because only the string value is
 * matched, not the field name.
 */
package com.calmevel.haidongnbaspace.utils;

import android.os.Environment;

import com.calmevel.haidongnbaspace.MainApplication;

public class Constants {

    /**
     * Extra keys must stay distinct from each other, since two constants with the same value would
     * make one putExtra overwrite the other on a shared Intent.
     */
    public static final String INTENT_IMG_HEIGHT = "intent_img_height";
    public static final String INTENT_IMG_WIDTH = "intent_img_width";
    public static final String INTENT_IMG_CLICK = "intent_img_click";
    public static final String INTENT_IMG_PATH = "intent_img_path";
    public static final String INTENT_TOPIC_ID = "intent_topic_id";
    public static final String INTENT_REPLIES = "intent_replies_id";
    public static final String INTENT_REPLIE_ID = "intent_replie_id";
    public static final String INTENT_DRAFT_STATUS = "intent_draft_status";
    public static final String INTENT_BOARD_ID = "intent_board_id";
    public static final String INTENT_AT_TAG = "intent_at_tag";

    public static final String INTENT_VIDEO_ATTACHMENT = "intent_video_attachment";
    public static final String INTENT_VIDEO_PATH = "intent_video_path";

    public static final String INTENT_UNBIND_TYPE = "intent_unbind_type";
    public static final String INTENT_USER_ID = "intent_user_id";

    public static final String INTENT_WEB_URL = "intent_web_url";
    /**
     * The value is spelled differently from the field name, so code reading this extra has to go
     * through the constant rather than retype the string.
     */
    public static final String INTENT_TOOLBAR_TITLE = "intent_toolbar_titile";
    public static final String INTENT_PHONE_NUM = "intent_phone_num";

    public static final String TAKE_VIDEO_PATH = "take_video_path";
    public static final String TAKE_VIDEO_IMAGE = "take_video_image";
    public static final String TAKE_VIDEO_KEY = "take_video_key";

    public static final String INTENT_TOPIC_EDIT = "intent_topic_edit";
    public static final String INTENT_USERNAME = "intent_userName";

    public static final String INTENT_REPORT_ID = "intent_report_id";
    public static final String INTENT_REPORT_TYPE = "intent_report_type";

    /**
     * Name of the subfolder inside the Fonts directory where SDCardUtil builds the ttf file paths.
     */
    public static final String FOLDER_TRUE_TYPE_FONTS = "ttf";

    public static final String INTENT_NOTIFICATION_ID = "intent_notification_id";
    public static final String INTENT_NOTI_REASON = "intent_noti_reason";
    public static final String INTENT_WECHAT_ACTION = "intent_wechat_login";
    public static final String INTENT_REGISTER_TYPE = "intent_register_type";
    public static final String REPLY_TOPIC_SUCCESS = "reply_topic_success";
    public static final String REPLY_REPLY_SUCCESS = "reply_reply_success";
    public static final String INTENT_ISBIND = "intent_isBind";
    public static final String INTENT_DRAFT = "intent_draft";
    public static final String INTENT_FROM_NOTI = "intent_from_noti";
    public static final String INTENT_SHOW_IME = "intent_show_ime";
    public static final String INTENT_KEY_FRAGMENT_NAME = "intent_key_fragment_name";
    public static final String INTENT_BIND_WEIBO = "intent_bind_weibo";


    /**
     * The EM_ values are plain words naming reactions; the INTENT_PL_ and INTENT_AT_LIST constants
     * that follow are further extra keys.
     */
    public static final String EM_JOY = "joy";
    public static final String EM_SCREAM = "scream";
    public static final String EM_THINKING_FACE = "thinking_face";
    public static final String EM_THUMBSUP = "thumbsup";
    public static final String EM_THUMBSDOWN = "thumbsdown";
    public static final String INTENT_PL_CHANNEL = "intent_pl_channel";
    public static final String INTENT_PL_READ_TS = "intent_pl_read_ts";
    public static final String INTENT_PL_USERNAME = "intent_pl_username";
    public static final String INTENT_AT_LIST = "intent_at_list";

    public static final String ACTION_PICK_PHOTO = "action_pick_photo";
    public static final String ACTION_TAKE_PHOTO = "action_take_photo";
    /**
     * Not a compile-time constant, so it is computed once, when Constants is first initialized,
     * and that needs MainApplication.getApp() to be ready; the String literals above are inlined
     * by the compiler and do not trigger that initialization. The leading dot hides the folder,
     * and it is a different folder from SDCardUtil's Messages directory.
     */
    public static final String MESSAGE_SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainApplication.getApp().getPackageName() + "/.messages";
    public static final int TAKE_VIDEO_WITH_DATA = 0x1014;

    /**
     * Exact strings naming each notification kind; changing one changes what any equality check
     * against it will match.
     */
    public static final String NOTIFICATION_TOPIC_DELETED = "topic_deleted";
    public static final String NOTIFICATION_TOPIC_MOVED = "topic_moved";
    public static final String NOTIFICATION_TOPIC_FAVORITED = "topic_favorited";
    public static final String NOTIFICATION_TOPIC_REACTION = "topic_reacted";
    public static final String NOTIFICATION_TOPIC_MENTION = "mentioned_in_topic";
    public static final String NOTIFICATION_TOPIC_REPLY = "topic_replied";
    public static final String NOTIFICATION_USER_BANNED = "user_banned";
    public static final String NOTIFICATION_REPLY_DELETE = "reply_deleted";
    public static final String NOTIFICATION_REPLY_MENTION = "mentioned_in_reply";
    public static final String NOTIFICATION_REPLY_REPLY = "reply_replied";
    public static final String INTENT_IS_DISTURB = "intent_is_disturb";


}
