/*
 * Wraps one Board from the response model as a board-list entry.
 */
package com.calmevel.haidongnbaspace.model.boards;

import com.calmevel.haidongnbaspace.network.response.model.Board;

/**
 * A board row.
 */
public class NormalBoard extends BaseBoard {
    public Board board;
}
