/*
 * Reports device facts: carrier name, manufacturer, model, OS name and version, screen size and
 * density, and Bluetooth state. String getters never return null and substitute an empty string.
 * The screen getters return 0 when AppContextHolder has no context, so the application context
 * must be set there before real values can be read.
 */
package com.dradelio.libdroid.tools;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dradelio.libdroid.core.AppContextHolder;

public class PhoneMgr {
    public static String getCarrierName() {
        String carrierName = null;
        Context context = AppContextHolder.getAppContext();
        
        if (context != null) {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            
            if (manager != null) {
                // This is the name of the network operator the device is currently registered on.
                carrierName = manager.getNetworkOperatorName();
            }
        }
        
        // A missing context, a missing TelephonyManager or a null name all end up as an empty
        // string here.
        return StringUtils.emptyIfNull(carrierName);
    }
    
    public static String getManufacturer() {
        return StringUtils.emptyIfNull(Build.MANUFACTURER);
    }
    
    public static String getModel() {
        return StringUtils.emptyIfNull(Build.MODEL);
    }
    
    public static String getOperatingSystem() {
        return "Android";
    }
    
    public static String getOperatingSystemVersion() {
        return StringUtils.emptyIfNull(Build.VERSION.RELEASE);
    }
    
    public static int getScreenWidth() {
        int res;
        Context context = AppContextHolder.getAppContext();
        
        if (context != null) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // widthPixels follows the current orientation, so width and height swap when the
            // device rotates.
            res = metrics.widthPixels;
        } else {
            res = 0;
        }
        return res;
    }
    
    public static int getScreenHeight() {
        int res;
        Context context = AppContextHolder.getAppContext();
        
        if (context != null) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            res = metrics.heightPixels;
        } else {
            res = 0;
        }
        return res;
    }
    
    public static float getScreenDensity() {
        float res;
        Context context = AppContextHolder.getAppContext();
        
        if (context != null) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // density is the logical density factor, for example 1.0 at 160 dpi and 2.0 at 320
            // dpi.
            res = metrics.density;
        } else {
            res = 0.0f;
        }
        return res;
    }
    
    public static boolean isBluetoothEnabled() {
        boolean res;
        // getDefaultAdapter returns null on a device without Bluetooth, and that case is reported
        // as disabled.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if (btAdapter != null) {
            res = btAdapter.isEnabled();
        } else {
            res = false;
        }
        return res;
    }
}
