/*
 * A process-wide event bus reached through getDefault: screens register Subscription objects, and
 * post hands each event to those whose event class matches. Register, unregister and deliver all
 * work on one shared subscription list. Entries whose referent was collected are pruned lazily by
 * unregister and deliver. Because only weak references are held, an owner must keep its
 * subscription strongly reachable, for example in a field, or it may silently stop receiving.
 */
package com.calmevel.haidongnbaspace.utils.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted event to the registered subscriptions of its class, on the main thread:
 * at once when posted there, otherwise through the main looper. Subscriptions are held weakly and
 * registering one twice keeps one entry.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();
    /**
     * Copy-on-write, so deliver and unregister can remove entries while iterating over a snapshot
     * of the list.
     */
    private final List<WeakReference<Subscription<?>>> subscriptions = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return instance;
    }

    public void register(Subscription<?> subscription) {
        for (WeakReference<Subscription<?>> ref : subscriptions) {
            // Identity, not equals, decides whether the subscription is already present.
            if (ref.get() == subscription) {
                return;
            }
        }
        subscriptions.add(new WeakReference<Subscription<?>>(subscription));
    }

    public void unregister(Subscription<?> subscription) {
        for (WeakReference<Subscription<?>> ref : subscriptions) {
            // Also drops any entries whose subscription has already been collected.
            if (ref.get() == subscription || ref.get() == null) {
                subscriptions.remove(ref);
            }
        }
    }

    public void post(final IEvent event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            // From a background thread, delivery is deferred to a later turn of the main loop, so
            // post returns before any handler runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(IEvent event) {
        for (WeakReference<Subscription<?>> ref : subscriptions) {
            Subscription<IEvent> subscription = (Subscription<IEvent>) ref.get();
            if (subscription == null) {
                subscriptions.remove(ref);
            } else if (subscription.eventClass == event.getClass()) {
                subscription.handleMessage(event);
            }
        }
    }
}
