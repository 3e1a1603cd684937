package com.evderen.huimei.logistics.utils.bltutil;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Bluetooth helpers for the printer search. Every method accepts a null adapter (a device without
 * Bluetooth, or a screen that never set one up) and then does nothing.
 */
public class BtUtil {
    private static final String TAG = "BtUtil";

    /**
     * Receivers registered through registerBluetoothReceiver and not yet unregistered, so a second
     * registration of the same receiver (a screen and its base class both registering) does not
     * deliver every broadcast twice.
     */
    private static final Set<BroadcastReceiver> registered =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<BroadcastReceiver, Boolean>()));

    private BtUtil() {
    }

    /** True when the adapter exists and Bluetooth is switched on. */
    public static boolean isOpen(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled();
    }

    /** Starts a fresh device discovery, stopping one that is running. */
    public static void searchDevices(BluetoothAdapter adapter) {
        if (adapter == null) {
            return;
        }
        try {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            adapter.startDiscovery();
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to search for Bluetooth devices", e);
        }
    }

    /** Stops a running device discovery. */
    public static void cancelDiscovery(BluetoothAdapter adapter) {
        if (adapter == null) {
            return;
        }
        try {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to stop the Bluetooth search", e);
        }
    }

    /**
     * Registers the receiver for the six broadcasts a BtInterface handles: discovery started and
     * finished, adapter state changed, device found, bond state changed and pairing request.
     */
    public static void registerBluetoothReceiver(BroadcastReceiver receiver, Activity activity) {
        if (receiver == null || activity == null) {
            return;
        }
        if (!registered.add(receiver)) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        activity.registerReceiver(receiver, filter);
    }

    /** Unregisters the receiver; a receiver that is not registered is ignored. */
    public static void unregisterBluetoothReceiver(BroadcastReceiver receiver, Activity activity) {
        if (receiver == null || activity == null) {
            return;
        }
        registered.remove(receiver);
        try {
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
