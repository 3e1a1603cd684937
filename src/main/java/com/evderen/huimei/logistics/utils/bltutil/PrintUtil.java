package com.evderen.huimei.logistics.utils.bltutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the MAC address of the printer last connected, in the app's preferences.
 */
public class PrintUtil {
    private static final String SP_NAME = "bluetooth_print";
    private static final String KEY_DEFAULT_ADDRESS = "default_bluetooth_device_address";

    private PrintUtil() {
    }

    /** Stores the address; null or empty forgets the stored one. */
    public static void setDefaultBluetoothDeviceAddress(Context context, String address) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        if (address == null || address.length() == 0) {
            editor.remove(KEY_DEFAULT_ADDRESS);
        } else {
            editor.putString(KEY_DEFAULT_ADDRESS, address);
        }
        editor.apply();
    }

    /** The stored address, or "" when there is none. */
    public static String getDefaultBluetoothDeviceAddress(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_DEFAULT_ADDRESS, "");
    }
}
