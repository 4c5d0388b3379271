/*
 * Row model for the profile header, which only sets the header type.
 */
package com.calmevel.haidongnbaspace.model.my;

public class MyHeader extends MyBaseItem {
    public MyHeader() {
        this.type = TYPE_HEADER;
    }
}
