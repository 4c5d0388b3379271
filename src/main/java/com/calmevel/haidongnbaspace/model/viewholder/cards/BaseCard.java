package com.calmevel.haidongnbaspace.model.viewholder.cards;

/**
 * A list entry: type is its adapter view type; a dividerHeight of 0 hides the holder's own
 * dividers, which otherwise take that height and dividerColor (a colour value).
 */
public abstract class BaseCard {
    public int type;
    public int dividerHeight;
    public int dividerColor;
}
