/*
 * Backs configuration lookups directly with the JVM system properties, so each read, write, clear
 * or key check sees their current state; ConfigUtility places it first in its composite.
 */
package com.solvavo.middleware.utilities;

import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.configuration.SystemConfiguration;

public class MWSystemConfiguration extends SystemConfiguration {

    @Override
    public Object getProperty(String key) {

        return System.getProperty(key);
    }

    @Override
    public void clearPropertyDirect(String key) {

        System.clearProperty(key);
    }

    @Override
    public boolean isEmpty() {

        return System.getProperties().isEmpty();
    }

    @Override
    public boolean containsKey(String key) {

        return System.getProperties().containsKey(key);
    }

    @Override
    protected void addPropertyDirect(String key, Object value) {

        System.setProperty(key, value.toString());
    }

    @Override
    public Iterator<String> getKeys() {

        // Iterates over a clone so the key walk is a snapshot unaffected by later property
        // changes.
        return ((Properties)System.getProperties().clone()).stringPropertyNames().iterator();
    }

}
