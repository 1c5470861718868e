/*
 * Builds JSON-style object text from a string map: keys are quoted, values are appended exactly as
 * given, and entries are separated by commas. A null map yields an empty string.
 */
package com.dradelio.libdroid.tools;

import android.util.Log;

import java.util.Map;

/**
 * JSON data encoder.
 * 
 */
public class JsonDataEncoder {
    private static final String TAG = "JsonDataEncoder";
    
    public static String encodeData(Map<String, String> data) {
        String result;
        
        if (data != null) {
            StringBuilder sb = new StringBuilder();
            sb.append('{');
            
            try {
                boolean first = true;
                
                for (Map.Entry<String, String> entry: data.entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    
                    // Keys are not escaped and values go in verbatim, so each value must already
                    // be JSON text for the output to parse: the entry a→"1" gives {"a":1}, and
                    // a→"\"x\"" gives {"a":"x"}. Entry order follows the map's iteration order.
                    sb.append('"').append(entry.getKey()).append('"');
                    sb.append(':');
                    sb.append(entry.getValue());
                    
                    first = false;
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error while encoding data");
            }
            
            // The brace is added even after an exception, so a partly encoded object is still
            // closed and returned.
            sb.append('}');
            result = sb.toString();
        } else {
            result = "";
        }
        return result;
    }
}
