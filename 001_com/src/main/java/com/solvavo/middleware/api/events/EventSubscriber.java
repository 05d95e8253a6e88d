package com.solvavo.middleware.api.events;

/**
 * Host API: a subscriber of events; the server's event manager calls {@link #onEvent(EventData)} for each
 * event of a topic the subscriber is subscribed to.
 */
public interface EventSubscriber {

    /**
     * May see the same event more than once, as failed notifications are retried
     * (EventStatus.RETRYING).
     */
    void onEvent(EventData eventData);
}
