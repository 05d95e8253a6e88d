/*
 * Counts calls per identifier within the current wall-clock minute and throws ThrottleException
 * once an identifier reaches its limit for that minute. check asks the subclass for the limit and
 * skips counting when it is Throttles.NO_LIMIT. Otherwise it passes the minute-truncated time to
 * checkCore, which, under the object lock, resets all counts when the minute changes and then
 * increments the identifier's count. The counts map and the window start are shared across callers
 * and are only touched inside synchronized methods.
 */
package com.wellato.mobilefabric.throttle;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class Throttle<T> {
    private final String exceptionMessageFormat;
    
    /**
     * Replaced, not cleared, at each minute boundary, so a view returned earlier by
     * getCountsPerMinuteByIdentifier keeps showing the previous minute.
     */
    private Map<T, Integer> countsPerMinuteByIdentifier;
    private long startTimeTruncatedToMinute;
    
    /**
     * Also returns if limit is {@value Throttles#NO_LIMIT}
     *
     * @throws ThrottleException
     */
    public void check(T identifier) throws ThrottleException {
        Objects.requireNonNull(identifier);
        int limit = getLimitPerMinute(identifier);
        
        if (limit != Throttles.NO_LIMIT) {
            checkCore(identifier, limit, ThrottleUtils.getTimeTruncatedToMinute(getCurrentTimeInMillis()));
        }
    }
    
    /**
     * Returns {@value Throttles#NO_LIMIT} if no limit should be applied
     */
    protected abstract int getLimitPerMinute(T identifier) throws ThrottleException;
    
    
    protected Throttle(String exceptionMessageFormat) {
        Objects.requireNonNull(exceptionMessageFormat);
        this.exceptionMessageFormat = exceptionMessageFormat;
        countsPerMinuteByIdentifier = new HashMap<T, Integer>();
        startTimeTruncatedToMinute = ThrottleUtils.getTimeTruncatedToMinute(getCurrentTimeInMillis());
    }
    
    protected long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }
    
    protected synchronized Map<T, Integer> getCountsPerMinuteByIdentifier() {
        // making unmodifiable as a guard to protect getting modified externally
        return Collections.unmodifiableMap(countsPerMinuteByIdentifier);
    }
    
    /**
     * Starts a fresh set of counts when a new minute has begun, then checks and counts the identifier.
     */
    private synchronized void checkCore(T identifier, int limit, long currentTimeTruncatedToMinute)
            throws ThrottleException {
        // Any change of minute, forward or backward, starts a new window. Only the calling
        // identifier is seeded with zero; other identifiers read null, which checkAndUpdate treats
        // as zero.
        if (startTimeTruncatedToMinute != currentTimeTruncatedToMinute) {
            startTimeTruncatedToMinute = currentTimeTruncatedToMinute;
            countsPerMinuteByIdentifier = new HashMap<T, Integer>();
            countsPerMinuteByIdentifier.put(identifier, 0);
        }
        checkAndUpdate(identifier, limit);
    }
    
    private void checkAndUpdate(T identifier, int limit) throws ThrottleException {
        Integer count = countsPerMinuteByIdentifier.get(identifier);
        if (count == null) {
            count = 0;
        }
        
        // With limit 3, calls one to three store counts 1, 2 and 3, and the fourth sees 3 >= 3 and
        // throws without incrementing. A limit of 0 rejects every call.
        if (count >= limit) {
            throw new ThrottleException(getExceptionMessage(identifier));
        }
        countsPerMinuteByIdentifier.put(identifier, ++count);
    }
    
    private String getExceptionMessage(T identifier) {
        return MessageFormat.format(exceptionMessageFormat,
                ThrottleUtils.getLastPartOfidentifier(String.valueOf(identifier)),
                ThrottleUtils.getFormattedDateTime(startTimeTruncatedToMinute));
    }
}
