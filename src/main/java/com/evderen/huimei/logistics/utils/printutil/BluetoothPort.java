package com.evderen.huimei.logistics.utils.printutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * A Bluetooth printer reached over an RFCOMM socket with the Serial Port Profile UUID.
 */
public class BluetoothPort extends PortManager {
    private static final String TAG = "BluetoothPort";
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String macAddress;
    private BluetoothSocket socket;

    public BluetoothPort(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public boolean openPort() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || macAddress == null) {
            return false;
        }
        try {
            // A running discovery slows the connection down a lot.
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            return true;
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "cannot connect to " + macAddress + ": " + e.getMessage());
            closePort();
            return false;
        }
    }

    @Override
    public void closePort() {
        closeStreams();
        closeQuietly(socket);
        socket = null;
    }
}
