/*
 * Wraps a Log4j marker for the facade. Add and remove link and unlink another wrapped marker as a
 * parent of this one, so any referenced marker must also wrap a Log4j marker, or the casts fail.
 */
package com.fendenor.logger.logging.wrapper.log4j2;

import com.fendenor.logger.logging.facade.Marker;

public class MarkerLog4j2 implements Marker {

    private final org.apache.logging.log4j.Marker delegate;

    protected MarkerLog4j2(org.apache.logging.log4j.Marker delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public void add(Marker reference) {
        delegate.addParents((org.apache.logging.log4j.Marker) reference.getDelegate());
    }

    @Override
    public boolean remove(Marker reference) {
        return delegate.remove((org.apache.logging.log4j.Marker) reference.getDelegate());
    }

    @Override
    public Object getDelegate() {
        return delegate;
    }
}
