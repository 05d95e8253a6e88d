/*
 * Keeps elements in an ordered list together with a HashMap index keyed by KeyGenerator, so
 * callers get both list order and lookup by key. add, addAll and setList update both structures.
 * getByKey treats the map as a cache: it checks that a mapped element is still in the list, and
 * otherwise scans the list and caches the first match. With duplicate keys, the map points at the
 * element added last, while the list keeps all of them.
 */
package com.solvavo.middleware.dataobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

class ListMap<T> implements Serializable {

    private static final long serialVersionUID = -3149299564148705325L;

    private ArrayList<T> list = new ArrayList<>();
    private final Map<String, T> map = new HashMap<>();
    private KeyGenerator<T> keyGenerator;

    ListMap() {
    }

    ListMap(KeyGenerator<T> keyGenerator) {
        this.keyGenerator = keyGenerator;
    }

    /**
     * Returns the live list; changes made through it bypass the map, which getByKey tolerates
     * by checking that a mapped element is still in the list, and through its fallback scan.
     */
    public ArrayList<T> getList() {
        return list;
    }

    public Set<String> getAllKeys() {
        return map.keySet();
    }

    public T getByKey(String key) {
        // contains compares with equals in a linear scan, so a cache hit still walks the list, but
        // this stops a removed element from being returned.
        if (map.containsKey(key) && list.contains(map.get(key))) {
            return map.get(key);
        }
        // fall back to a linear search and cache the match
        for (T element : list) {
            if (StringUtils.equals(keyGenerator.getKey(element), key)) {
                map.put(key, element);
                return element;
            }
        }
        return null;
    }

    public void setList(ArrayList<T> newList) {
        Validate.notNull(newList, "newList cannot be null");
        // The map is rebuilt from the new list, which is stored as passed and not copied.
        map.clear();
        this.list = newList;
        for (T element : list) {
            map.put(keyGenerator.getKey(element), element);
        }
    }

    public void addAll(Collection<T> elements) {
        Validate.notNull(elements, "elements cannot be null");
        for (T element : elements) {
            add(element);
        }
    }

    public void add(T element) {
        Validate.notNull(element, "element cannot be null");
        map.put(keyGenerator.getKey(element), element);
        list.add(element);
    }

    public void clear() {
        map.clear();
        list.clear();
    }

    public boolean remove(T element) {
        Validate.notNull(element, "element cannot be null");
        // This drops the key's mapping even when that key points at a different element;
        // getByKey's scan restores it later.
        map.remove(keyGenerator.getKey(element));
        if (list.contains(element)) {
            list.remove(element);
            return true;
        }
        return false;
    }

    public boolean removeByKey(String key) {
        map.remove(key);
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            T element = list.get(i);
            if (StringUtils.equals(keyGenerator.getKey(element), key)) {
                found = true;
                // Only the first element with the key is removed, so later duplicates stay in the
                // list.
                list.remove(i);
                break;
            }
        }
        return found;
    }

    public int size() {
        return list.size();
    }
}
