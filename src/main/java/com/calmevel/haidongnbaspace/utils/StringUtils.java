package com.calmevel.haidongnbaspace.utils;

import android.text.SpannableString;
import android.text.util.Linkify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * How long before now the time was, e.g. "3分钟前"; older than a week gives the date. A null
     * now means the device clock.
     */
    public static String compTime(Date now, long timeMillis) {
        long diff = ((now == null ? System.currentTimeMillis() : now.getTime()) - timeMillis) / 1000;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            return diff / 3600 + "小时前";
        } else if (diff < 7 * 86400) {
            return diff / 86400 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 999 stays "999", 1234 becomes "1.2k".
     */
    public static String collapseNum(int num) {
        if (num < 1000) {
            return String.valueOf(num);
        }
        return String.format(Locale.US, "%.1fk", num / 1000f);
    }

    /**
     * expiration is an ISO 8601 UTC time such as "2017-01-01T08:00:00Z"; one that does not parse
     * counts as expired.
     */
    public static boolean isExpired(String expiration) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(expiration).getTime() <= System.currentTimeMillis();
        } catch (ParseException | NullPointerException e) {
            return true;
        }
    }

    /**
     * The body with its web addresses turned into links.
     */
    public static CharSequence textFormat(String body) {
        SpannableString text = new SpannableString(body == null ? "" : body);
        Linkify.addLinks(text, Linkify.WEB_URLS);
        return text;
    }
}
