package com.evderen.huimei.logistics.utils.bltutil;

import android.content.Intent;

/**
 * Callbacks for the Bluetooth broadcasts that BtUtil.registerBluetoothReceiver subscribes to; each
 * gets the broadcast Intent as it arrived.
 */
public interface BtInterface {

    /** BluetoothAdapter.ACTION_DISCOVERY_STARTED */
    void btStartDiscovery(Intent data);

    /** BluetoothAdapter.ACTION_DISCOVERY_FINISHED */
    void btFinishDiscovery(Intent data);

    /** BluetoothAdapter.ACTION_STATE_CHANGED */
    void btStatusChanged(Intent data);

    /** BluetoothDevice.ACTION_FOUND */
    void btFoundDevice(Intent data);

    /** BluetoothDevice.ACTION_BOND_STATE_CHANGED */
    void btBondStatusChange(Intent data);

    /** BluetoothDevice.ACTION_PAIRING_REQUEST */
    void btPairingRequest(Intent data);
}
