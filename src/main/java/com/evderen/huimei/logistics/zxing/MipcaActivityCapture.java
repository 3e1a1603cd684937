/*
 * onResume opens the back camera and starts a preview with this activity as the frame callback,
 * and onPause releases the camera. The surface callbacks attach the preview to the SurfaceView
 * whenever it exists, because camera and surface may arrive in either order. Each frame's
 * luminance plane goes to one reused zxing reader, first as delivered and then turned upright. The
 * first text found sets resultDelivered, stops the preview and finishes the screen; that flag also
 * keeps a later resume from reopening the camera.
 */
package com.evderen.huimei.logistics.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The scan screen. Opens the back camera while resumed, decodes every preview frame with zxing
 * (QR, Code 128, Code 39, EAN-13) and, on the first code found, returns RESULT_OK with the text
 * under "resultString". Decoding runs on the thread that delivers the frame.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "MipcaActivityCapture";
    /**
     * Callers read the scanned text from the result intent with this key.
     */
    public static final String KEY_RESULT_STRING = "resultString";

    private SurfaceView preview_view;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera attaches the preview only
     * during that time.
     */
    private boolean hasSurface;
    private Camera camera;
    private MultiFormatReader multiFormatReader;
    /** Set once a code was returned, so later frames are ignored. */
    private boolean resultDelivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        preview_view = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = preview_view.getHolder();
        surfaceHolder.addCallback(this);

        // The hints are set once here, and decodeWithState reuses them for every frame.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.EAN_13);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // TRY_HARDER spends more time per frame to find codes the fast path misses.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause, so it is free for other apps as soon as
        // this screen leaves.
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        // The camera is already open, or a code was returned and the screen is finishing, so there
        // is nothing to do.
        if (camera != null || resultDelivered) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back camera and throws when the camera
            // is busy or not permitted; both cases end in the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "camera open failed: " + e.getMessage());
            camera = null;
        }
        if (camera == null) {
            showToast("无法打开相机，请检查相机权限");
            finish();
            return;
        }
        try {
            // The screen is portrait; the sensor delivers landscape frames.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is used only where the device lists it; setup failures are logged
            // and the preview starts anyway.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "camera setup: " + e.getMessage());
        }
        // Without a surface the preview starts with no display, and surfaceCreated attaches it
        // later.
        if (hasSurface) {
            setPreviewDisplay(surfaceHolder);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.w(TAG, "preview display: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        // Clearing the callback first stops frames from arriving for a camera that is about to be
        // released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        // Null lets the next onResume open the camera again.
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            // The preview restarts so frames flow to the new surface.
            camera.stopPreview();
            setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open here; it is released only in onPause.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (resultDelivered || data == null) {
            return;
        }
        Camera source = frameCamera != null ? frameCamera : camera;
        if (source == null) {
            return;
        }
        Camera.Size size;
        try {
            size = source.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        // The Y plane needs width*height bytes, for example 307,200 for a 640x480 frame; shorter
        // buffers are skipped.
        if (size == null || size.width <= 0 || size.height <= 0 || data.length < size.width * size.height) {
            return;
        }
        Result result = decode(data, size.width, size.height);
        if (result == null) {
            // A barcode held upright on the portrait screen lies across the landscape frame.
            result = decode(rotateLuminance(data, size.width, size.height), size.height, size.width);
        }
        if (result == null || result.getText() == null) {
            return;
        }
        // Set before finishing, so frames already queued are dropped at the first check.
        resultDelivered = true;
        source.setPreviewCallback(null);
        // The camera itself is released by the onPause that finish() brings about.
        source.stopPreview();
        Intent intent = new Intent();
        intent.putExtra(KEY_RESULT_STRING, result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Decodes the luminance (Y) plane of an NV21 frame; null when no code is found.
     */
    private Result decode(byte[] yuv, int width, int height) {
        // Uses the whole frame from 0,0 without mirroring; only the first width*height bytes are
        // read as luminance.
        PlanarYUVLuminanceSource luminanceSource =
                new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));
        try {
            return multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // NotFoundException and friends: try the next frame.
            return null;
        } finally {
            // The reader is reset after every attempt, found or not, so no state carries into the
            // next frame.
            multiFormatReader.reset();
        }
    }

    /**
     * The Y plane turned 90 degrees clockwise (height x width).
     */
    private static byte[] rotateLuminance(byte[] yuv, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) becomes row x, column height-1-y of the new rows, which are
                // height wide; with width 4 and height 2, pixel (0,0) lands at index 1.
                rotated[x * height + (height - 1 - y)] = yuv[y * width + x];
            }
        }
        return rotated;
    }
}
