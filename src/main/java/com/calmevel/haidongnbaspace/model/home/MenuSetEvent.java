/*
 * Event-bus message carrying two flags, closed and favorited, together with a board id and the
 * ownId string, all set once in the constructor.
 */
package com.calmevel.haidongnbaspace.model.home;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class MenuSetEvent implements IEvent {
    public boolean closed;
    public boolean favorited;
    public String boardId;
    public String ownId;
    public MenuSetEvent(boolean closed,boolean favorited,String boardId,String ownId) {
        this.closed = closed;
        this.favorited = favorited;
        this.boardId = boardId;
        this.ownId = ownId;
    }
}
