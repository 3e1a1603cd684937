/*
 * Stand-in for a Bluetooth CPCL label printer (a device; none can be had here). It sits on the far
 * end of the app's RFCOMM link: it reads the bytes the app writes, splits them into CPCL jobs (from
 * the "! 0 200 200 ..." line to the "PRINT" line), decodes each job as GBK text and keeps it as a
 * printed label, and answers the status query ESC 'h' (0x1B 0x68) with one status byte (0x00 =
 * ready, the job is printed). Bytes outside a job that are not a status query are ignored, as a
 * printer does with noise on the line.
 *
 * In a test:  PrinterStandIn printer = PrinterStandIn.attach(bytesFromApp, streamBackToApp);
 *             … printer.labels() …
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PrinterStandIn {

    private static final Charset GBK = Charset.forName("GBK");
    private static final int ESC = 0x1B;
    private static final int QUERY_STATUS = 0x68;

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final List<String> labels = new ArrayList<>();
    private volatile int status = 0x00;
    private volatile boolean linked = true;

    private PrinterStandIn(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    /** Starts reading what the app sends on fromApp; answers go to toApp. */
    public static PrinterStandIn attach(InputStream fromApp, OutputStream toApp) {
        PrinterStandIn printer = new PrinterStandIn(fromApp, toApp);
        Thread thread = new Thread(printer::run, "printer-stand-in");
        thread.setDaemon(true);
        thread.start();
        return printer;
    }

    /** The status byte the next queries are answered with (0x00 ready; e.g. 0x04 out of paper). */
    public void setStatus(int status) {
        this.status = status;
    }

    /** The labels printed so far, each the GBK-decoded text of its CPCL job. */
    public synchronized List<String> labels() {
        return new ArrayList<>(labels);
    }

    /** False once the app has closed its end of the link. */
    public boolean isLinked() {
        return linked;
    }

    private void run() {
        ByteArrayOutputStream job = null;
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        boolean escape = false;
        try {
            int b;
            while ((b = fromApp.read()) != -1) {
                if (job == null) {
                    if (escape) {
                        escape = false;
                        if (b == QUERY_STATUS) {
                            answerStatus();
                            continue;
                        }
                    }
                    if (b == ESC) {
                        escape = true;
                    } else if (b == '!') {
                        job = new ByteArrayOutputStream();
                        job.write(b);
                        line.reset();
                        line.write(b);
                    }
                    continue;
                }
                job.write(b);
                if (b == '\n') {
                    // GBK's trail bytes are never CR or LF, so lines split safely on the raw bytes.
                    if (new String(line.toByteArray(), GBK).trim().equals("PRINT")) {
                        synchronized (this) {
                            labels.add(new String(job.toByteArray(), GBK));
                        }
                        job = null;
                    }
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        } catch (IOException e) {
            // The pipe broke: the link ended as well.
        }
        linked = false;
    }

    private void answerStatus() throws IOException {
        // Writes back only the byte last given to setStatus (0x00 unless it was changed), whatever
        // jobs have been sent, whereas a real printer reports its actual state.
        toApp.write(status);
        toApp.flush();
    }
}
