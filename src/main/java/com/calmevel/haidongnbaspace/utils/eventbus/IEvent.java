package com.calmevel.haidongnbaspace.utils.eventbus;

/**
 * Marks a class as an event that EventBus can post.
 */
public interface IEvent {
}
