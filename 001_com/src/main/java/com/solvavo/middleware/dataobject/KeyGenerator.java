package com.solvavo.middleware.dataobject;

import java.io.Serializable;

/**
 * Gives the key under which a {@link ListMap} keeps an element.
 */
interface KeyGenerator<T> extends Serializable {

    /**
     * Extends Serializable so that keys given as lambdas such as Dataset::getId serialize along
     * with their ListMap.
     */
    String getKey(T element);
}
