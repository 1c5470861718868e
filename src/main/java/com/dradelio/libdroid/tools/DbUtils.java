/*
 * Ends an SQLite transaction and reports a disk IO failure as a false return instead of an
 * exception.
 */
package com.dradelio.libdroid.tools;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.util.Log;

public class DbUtils {
    
    /** Log tag */
    private static final String TAG = "DbUtils";
    
    /**
     * Returns true when endTransaction completes. On SQLiteDiskIOException it logs at debug level
     * and returns false. Any other exception propagates to the caller.
     */
    public static boolean endTransaction(SQLiteDatabase db) {
        
        boolean result = true;
        
        // End transaction!
        try {
            db.endTransaction();
        } catch(SQLiteDiskIOException ex) {
            Log.d(TAG, "IO Exception while ending transaction", ex);
            result = false;
        }
        
        // Done!
        return result;
    }

}
