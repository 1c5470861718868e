/*
 * String helpers that accept null: emptiness tests, conversion between null and empty, null-safe
 * equality, and joining collection elements with a delimiter.
 */
package com.dradelio.libdroid.tools;

import java.util.Collection;

/**
 * String utilities.
 * 
 */
public class StringUtils {
    public static boolean isEmpty(String str) {
        return ((str == null) || (str.length() == 0));
    }
    
    public static String emptyIfNull(String str) {
        return (str == null ? "" : str);
    }
    
    public static String nullIfEmpty(String str) {
        return (isEmpty(str) ? null : str);
    }
    
    /**
     * Two nulls are equal, and null against a non-null string is not. Otherwise the comparison is
     * String.equals, which is case-sensitive.
     */
    public static boolean equals(String lhs, String rhs) {
        boolean res;
        
        if ((lhs == null) && (rhs == null)) {
            res = true;
        } else if ((lhs == null) || (rhs == null)) {
            res = false; // one is null.
        } else {
            res = lhs.equals(rhs);
        }
        
        return res;
    }
    
    /**
     * Joins the elements' toString values, skipping empty ones so no delimiters are doubled:
     * [a,"",b] with "," gives "a,b". A null collection gives null, and an empty one gives "".
     * Elements must not be null.
     */
    public static <T> String explode(Collection<T> values, final String delimiter) {
        String result;
        
        if (values != null) {
            final StringBuilder sb = new StringBuilder();
            
            for (final T value: values) {
                final String strValue = value.toString();
                
                if (!StringUtils.isEmpty(strValue)) {
                    // The delimiter goes in only once the builder holds text, so there is never a
                    // leading delimiter.
                    if (sb.length() > 0) {
                        sb.append(delimiter);
                    }
                    sb.append(strValue);
                }
            }
            
            result = sb.toString();
        } else {
            result = null;
        }
        
        return result;
    }
}
