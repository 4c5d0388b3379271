/*
 * A base list entry whose type field holds one of three row-kind constants.
 */
package com.calmevel.haidongnbaspace.model.my;

public class MyBaseItem {

    public int type;
    //TYPE_HEADER、 TYPE_ITEM、TYPE_SLIDER
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_SLIDER = 2;

}
