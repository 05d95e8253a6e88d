package com.solvavo.middleware.api.events;

/**
 * The processing status of an {@link EventData}.
 */
public enum EventStatus {
    /** Not yet queued. */
    NONE,
    /** Queued, waiting for its subscribers to be notified. */
    WAITING,
    /** Its subscribers are being notified. */
    PROCESSING,
    /** A subscriber failed and the notification is retried. */
    RETRYING,
    /** All subscribers were notified. */
    PROCESSED,
    /** One or more subscribers could not be notified within the retries. */
    FAILED_TO_NOTIFY,
    /** The event could not be queued. */
    FAILED_TO_QUEUE
}
