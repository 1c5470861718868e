/*
 * Collection helpers that accept null: a null collection counts as empty, and the element
 * accessors return null instead of throwing on null or empty input.
 */
package com.dradelio.libdroid.tools;

import java.util.Collection;
import java.util.List;

/**
 * Collection utilities.
 * 
 */
public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return (collection == null ? true : collection.isEmpty());
    }
    
    public static <T> boolean isContentEqual(Collection<T> lhs, Collection<T> rhs) {
        if ((lhs == null) && (rhs == null)) {
            return true;
        } else if ((lhs == null) || (rhs == null)) {
            return false;
        }
        if (lhs.size() != rhs.size()) {
            return false;
        }
        
        // Only membership is checked, so duplicates are not counted: [a,a,b] against [a,b,b] has
        // equal sizes of 3, and every rhs element is found in lhs, so the result is true.
        for (T r: rhs) {
            if (!lhs.contains(r)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * "First" follows the collection's iteration order, and for an unordered set that order is not
     * fixed.
     */
    public static <T> T getFirstElement(Collection<T> collection) {
        return (isEmpty(collection) ? null : collection.iterator().next());
    }
    
    public static <T> T getLastElement(List<T> collection) {
        return (isEmpty(collection) ? null : collection.get(collection.size() - 1));
    }
}
