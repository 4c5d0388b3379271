/*
 * Reports whether list holds permission by exact string match; a null list or null element throws.
 */
package com.calmevel.haidongnbaspace.utils;

import java.util.List;

public class PermissionUtils {

    public static boolean checkPermission(String permission, List<String> list) {
        for (String string : list) {
            if (string.equals(permission)) {
                return true;
            }
        }
        return false;
    }
}
