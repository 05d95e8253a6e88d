package com.solvavo.middleware.api.events;

/**
 * Monitoring data of one event: when it was queued, how long it waited before processing (leaving out
 * the delay asked for), how long its processing took and how many times a subscriber failed.
 */
public class EventMonitoringData {

    private long queuedTime;
    private long processingStartTime;
    private long waitTimeInMilliseconds;
    private long processingTimeInMilliseconds;
    private int subscriberErrorCount;

    /** Marks the event queued now. */
    public synchronized void eventQueued() {
        queuedTime = System.currentTimeMillis();
    }

    /**
     * Marks the processing started now.
     *
     * @param delayNotificationInMilliseconds the delay the event was held back on purpose, not counted as waiting
     */
    public synchronized void eventProcessing(int delayNotificationInMilliseconds) {
        processingStartTime = System.currentTimeMillis();
        // A zero queuedTime means eventQueued was never called, so the wait is left at 0.
        if (queuedTime > 0) {
            // Example: queued at 1000 and started at 1700 with a delay of 500 gives a wait of 200.
            // A negative delay counts as 0, and a negative result is clamped to 0.
            waitTimeInMilliseconds = Math.max(0, processingStartTime - queuedTime - Math.max(0, delayNotificationInMilliseconds));
        }
    }

    /** Counts one failed notification of a subscriber. */
    public synchronized void incrementSubscriberErrorCount() {
        subscriberErrorCount++;
    }

    /** Marks the processing ended now. */
    public synchronized void eventProcessed() {
        // Without a call to eventProcessing first, the processing time stays 0.
        if (processingStartTime > 0) {
            processingTimeInMilliseconds = System.currentTimeMillis() - processingStartTime;
        }
    }

    @Override
    public synchronized String toString() {
        return "EventMonitoringData [queuedTime=" + queuedTime + ", waitTimeInMilliseconds=" + waitTimeInMilliseconds
                + ", processingTimeInMilliseconds=" + processingTimeInMilliseconds + ", subscriberErrorCount="
                + subscriberErrorCount + "]";
    }
}
