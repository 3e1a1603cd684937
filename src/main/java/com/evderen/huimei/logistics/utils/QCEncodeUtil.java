/*
 * Turns text into black-and-white bitmaps. Each create method validates its input and asks zxing
 * for a BitMatrix built with encoding hints. toBitmap then copies the matrix into an ARGB_8888
 * bitmap, one pixel per matrix cell. createQRCode may then paint a logo over the centre with
 * drawLogo, relying on the raised error correction to keep the code readable.
 */
package com.evderen.huimei.logistics.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code and Code 128 bitmaps made with zxing core (black on white).
 */
public class QCEncodeUtil {

    /**
     * Both colours are fully opaque ARGB values; the leading FF is the alpha.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * A width x height QR code of the content; the logo, when given, is drawn in the centre at a
     * fifth of the width (with high error correction so the code still reads). Null for empty
     * content, a non-positive size or a content that cannot be encoded.
     */
    public static Bitmap createQRCode(String content, int width, int height, Bitmap logo) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text such as Chinese be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
        // Asks for a one-module quiet zone, narrower than zxing's default for QR codes.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
        Bitmap bitmap = toBitmap(matrix);
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            drawLogo(bitmap, logo);
        }
        return bitmap;
    }

    /**
     * A width x height Code 128 barcode of the content; null when it cannot be encoded (empty,
     * non-ASCII) or the size is not positive.
     */
    public static Bitmap createBarcode(String content, int width, int height) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // No margin, so the bars run edge to edge across the bitmap.
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            return toBitmap(new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height, hints));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One int per pixel in row-major order; offset is the index where row y starts.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void drawLogo(Bitmap code, Bitmap logo) {
        int codeW = code.getWidth();
        int codeH = code.getHeight();
        int logoW = Math.max(1, codeW / 5);
        // The height keeps the logo's aspect ratio: a 300-wide code gives a 60-wide logo, and a
        // 100x50 logo is drawn at 60x30.
        int logoH = Math.max(1, logoW * logo.getHeight() / logo.getWidth());
        // left and top centre the logo; for the same example, left is (300 - 60) / 2 = 120.
        int left = (codeW - logoW) / 2;
        int top = (codeH - logoH) / 2;
        Canvas canvas = new Canvas(code);
        // A null source rect draws the whole logo, scaled into the destination rect.
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
    }
}
