/*
 * Stand-in for the Gprinter SDK's CpclCommand (com.gprinter.command, a vendor jar not on Maven
 * Central), written from this app's callers: builds a CPCL label program, line by line, into a
 * byte vector ready to be written to the printer. Text is encoded in GBK; every command line ends
 * with CR LF.
 */
package com.gprinter.command;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Vector;

public class CpclCommand {
    private static final String CHARSET = "GBK";
    private static final String LINE_END = "\r\n";

    /** Text alignment for the commands that follow. */
    public enum ALIGNMENT {
        LEFT("LEFT"),
        CENTER("CENTER"),
        RIGHT("RIGHT");

        private final String value;

        ALIGNMENT(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Wide-to-narrow bar ratio of a 1D barcode (the CPCL ratio number). */
    public enum BARCODERATIO {
        Point0(0),
        Point1(1),
        Point2(2),
        Point3(3),
        Point4(4);

        private final int value;

        BARCODERATIO(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Horizontal (BARCODE) or vertical (VBARCODE) barcode. */
    public enum COMMAND {
        BARCODE("BARCODE"),
        VBARCODE("VBARCODE");

        private final String value;

        COMMAND(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** 1D barcode symbologies by their CPCL names. */
    public enum CPCLBARCODETYPE {
        CODE128("128"),
        CODE39("39"),
        CODE93("93"),
        CODABAR("CODABAR"),
        EAN8("EAN8"),
        EAN13("EAN13"),
        UPCA("UPCA"),
        UPCE("UPCE");

        private final String value;

        CPCLBARCODETYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Printer font: CPCL font number and size number. */
    public enum TEXT_FONT {
        FONT_0(0, 0),
        FONT_1(1, 0),
        FONT_2(2, 0),
        FONT_4(4, 0),
        FONT_5(5, 0),
        FONT_6(6, 0),
        FONT_7(7, 0),
        FONT_10(10, 0),
        FONT_20(20, 0),
        FONT_24(24, 0),
        FONT_55(55, 0);

        private final int font;
        private final int size;

        TEXT_FONT(int font, int size) {
            this.font = font;
            this.size = size;
        }

        public int getFont() {
            return font;
        }

        public int getSize() {
            return size;
        }
    }

    /** Bold text on or off. */
    public enum BOLD {
        ON(1),
        OFF(0);

        private final int value;

        BOLD(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Vector<Byte> command = new Vector<Byte>();

    public CpclCommand() {
    }

    /** The program built so far. */
    public Vector<Byte> getCommand() {
        return command;
    }

    private void addStrToCommand(String str) {
        byte[] bytes;
        try {
            bytes = str.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            bytes = str.getBytes(Charset.defaultCharset());
        }
        for (byte b : bytes) {
            command.add(b);
        }
    }

    private static String text(String text) {
        return text == null ? "" : text;
    }

    /** Starts a label: "! 0 200 200 height qty" (offset 0, 200 dpi both ways). */
    public void addInitializePrinter(int height, int qty) {
        addStrToCommand("! 0 200 200 " + height + " " + qty + LINE_END);
    }

    /** A line from (x0, y0) to (x1, y1), width dots thick. */
    public void addLine(int x0, int y0, int x1, int y1, int width) {
        addStrToCommand("LINE " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + width + LINE_END);
    }

    public void addJustification(ALIGNMENT align) {
        addStrToCommand(align.getValue() + LINE_END);
    }

    /** Magnifies the resident fonts w times across and h times down (0 = normal). */
    public void addSetmag(int w, int h) {
        addStrToCommand("SETMAG " + w + " " + h + LINE_END);
    }

    public void addSetbold(BOLD bold) {
        addStrToCommand("SETBOLD " + bold.getValue() + LINE_END);
    }

    public void addText(TEXT_FONT font, int x, int y, String text) {
        addTextCommand("TEXT", font, x, y, text);
    }

    /** Text rotated 90 degrees counter-clockwise. */
    public void addText90(TEXT_FONT font, int x, int y, String text) {
        addTextCommand("TEXT90", font, x, y, text);
    }

    /** Text rotated 180 degrees. */
    public void addText180(TEXT_FONT font, int x, int y, String text) {
        addTextCommand("TEXT180", font, x, y, text);
    }

    private void addTextCommand(String name, TEXT_FONT font, int x, int y, String text) {
        addStrToCommand(name + " " + font.getFont() + " " + font.getSize() + " " + x + " " + y + " "
                + text(text) + LINE_END);
    }

    /**
     * A 1D barcode: "BARCODE type width ratio height x y data" (or VBARCODE for a vertical one).
     *
     * @param width  narrow bar width in dots
     * @param height bar height in dots
     */
    public void addBarcode(COMMAND command, CPCLBARCODETYPE type, int width, BARCODERATIO ratio,
                           int height, int x, int y, String text) {
        addStrToCommand(command.getValue() + " " + type.getValue() + " " + width + " " + ratio.getValue()
                + " " + height + " " + x + " " + y + " " + text(text) + LINE_END);
    }

    /**
     * A QR code at (x, y).
     *
     * @param n model (1 or 2)
     * @param u module size in dots
     */
    public void addBQrcode(int x, int y, int n, int u, String text) {
        addStrToCommand("BARCODE QR " + x + " " + y + " M " + n + " U " + u + LINE_END);
        addStrToCommand("MA," + text(text) + LINE_END);
        addStrToCommand("ENDQR" + LINE_END);
    }

    /** Ends the label and prints it. */
    public void addPrint() {
        addStrToCommand("PRINT" + LINE_END);
    }
}
