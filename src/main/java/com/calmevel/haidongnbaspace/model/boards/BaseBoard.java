package com.calmevel.haidongnbaspace.model.boards;

/**
 * An entry of a board list.
 */
public abstract class BaseBoard {
}
