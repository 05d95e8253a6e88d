/*
 * Copies the current thread's Log4j ThreadContext state so it can be replayed on another thread:
 * the request id, the top NDC entry, the device session id and the values of chosen filter keys.
 * The intended order is create on the source thread, apply on the worker thread, and clear when
 * the worker's task ends.
 */
package com.wellato.mobilefabric.logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;

public final class AsyncLoggerContext
{
    private final String requestId;
    private final String ndcStr;
    private final String deviceSessionId;
    private final Map<String, String> filterKeysToDynLevel;

    /**
     * This runs on the thread that calls create, and peek takes only the top stack entry, so
     * deeper NDC entries are not carried over.
     */
    private AsyncLoggerContext(String[] filterKeys) {
        this.filterKeysToDynLevel = new HashMap<>();
        String konyRequestId = null;
        if (ThreadContext.containsKey("X-Kony-RequestId")) {
            konyRequestId = ThreadContext.get("X-Kony-RequestId");
        }
        this.ndcStr = ThreadContext.peek();
        this.requestId = konyRequestId;
        this.deviceSessionId = ThreadContext.get("X-Kony-Device-SessionId");

        // A filter key that is absent on this thread is stored with a null value; apply skips it,
        // but clear still removes it.
        for (String filterKey : filterKeys) {
            this.filterKeysToDynLevel.put(filterKey, ThreadContext.get(filterKey));
        }
    }

    public static AsyncLoggerContext create(String... filterKeys) {
        return new AsyncLoggerContext(filterKeys);
    }

    /**
     * Blank captured values are skipped, so the target thread keeps whatever it already has under
     * those keys.
     */
    public void apply() {
        if (StringUtils.isNotBlank(requestId)) {
            ThreadContext.put("X-Kony-RequestId", requestId);
        }
        if (StringUtils.isNotBlank(ndcStr)) {
            ThreadContext.push(ndcStr);
        }
        if (StringUtils.isNotBlank(deviceSessionId)) {
            ThreadContext.put("X-Kony-Device-SessionId", deviceSessionId);
        }

        for (Map.Entry<String, String> filter : this.filterKeysToDynLevel.entrySet()) {
            if (StringUtils.isNotBlank(filter.getValue())) {
                ThreadContext.put(filter.getKey(), filter.getValue());
            }
        }
    }

    public void clear() {
        // This drops the entire NDC stack, not only the entry pushed by apply, and it removes both
        // id keys whether or not apply set them.
        if (ThreadContext.getDepth() > 0) {
            ThreadContext.removeStack();
        }
        ThreadContext.remove("X-Kony-RequestId");
        ThreadContext.remove("X-Kony-Device-SessionId");
        for (String filterKey : this.filterKeysToDynLevel.keySet()) {
            ThreadContext.remove(filterKey);
        }
    }
}
