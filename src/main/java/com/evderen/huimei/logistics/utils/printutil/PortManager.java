/*
 * Holds the input and output streams that a subclass's openPort sets, and turns a Vector of boxed
 * bytes into one write, or a byte array into one blocking read, on them. Subclasses call
 * closeStreams and closeQuietly from closePort, after which both fields are null and every write
 * or read throws until the next successful openPort.
 */
package com.evderen.huimei.logistics.utils.printutil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * One byte link to a printer. A subclass opens the link and sets the two streams; writing and
 * reading then go through them.
 */
public abstract class PortManager {
    protected InputStream inputStream;
    protected OutputStream outputStream;

    /** Opens the link; true when it is open and both streams are set. */
    public abstract boolean openPort();

    /** Closes the link; a reader blocked in readData then returns -1 or throws. */
    public abstract void closePort();

    /** Writes all bytes and flushes. */
    public void writeDataImmediately(Vector<Byte> data) throws IOException {
        // The field is copied to a local so that a closePort on another thread cannot null it
        // between the check and the write.
        OutputStream out = outputStream;
        if (out == null) {
            throw new IOException("port is not open");
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            // Unboxing a null element throws NullPointerException before anything is written.
            bytes[i] = data.get(i);
        }
        out.write(bytes);
        out.flush();
    }

    /**
     * Blocks until the printer sends something, then reads it into bytes.
     *
     * @return the number of bytes read, or -1 when the link has ended
     */
    public int readData(byte[] bytes) throws IOException {
        InputStream in = inputStream;
        if (in == null) {
            throw new IOException("port is not open");
        }
        // A zero-length array returns 0 at once without blocking.
        return in.read(bytes);
    }

    /** Closes both streams, ignoring errors; for subclasses' closePort. */
    protected void closeStreams() {
        closeQuietly(inputStream);
        inputStream = null;
        closeQuietly(outputStream);
        outputStream = null;
    }

    /** Closes a stream or socket, ignoring errors; null does nothing. */
    protected static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
