/*
 * Opens a TCP socket to a printer and hands its two streams to PortManager, whose write and read
 * methods then use them. closePort tears both down and must run before a later openPort reuses the
 * object.
 */
package com.evderen.huimei.logistics.utils.printutil;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A network printer reached over TCP at the given address and port.
 */
public class EthernetPort extends PortManager {
    private static final String TAG = "EthernetPort";
    private static final int CONNECT_TIMEOUT_MS = 4000;

    private final String ip;
    private final int port;
    private Socket socket;

    public EthernetPort(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public boolean openPort() {
        if (ip == null || ip.length() == 0) {
            return false;
        }
        try {
            socket = new Socket();
            // Only the connect waits at most CONNECT_TIMEOUT_MS; no read timeout is set, so later
            // reads block until data arrives or the socket closes.
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "cannot connect to " + ip + ":" + port + ": " + e.getMessage());
            // IllegalArgumentException comes from InetSocketAddress when port is outside 0 to
            // 65535; closePort releases the half-made socket and leaves both stream fields null.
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
