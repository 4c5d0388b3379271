package com.calmevel.haidongnbaspace.utils.eventbus;

import java.lang.reflect.ParameterizedType;

/**
 * A handler for one event class, named by the subclass's type argument.
 */
public abstract class Subscription<T extends IEvent> {

    final Class<?> eventClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    public abstract void handleMessage(T event);
}
