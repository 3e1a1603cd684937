package com.evderen.huimei.logistics.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK in the background and hands it to the system installer.
 */
public class UpdateAppUtil {

    private static final String TAG = "UpdateAppUtil";
    public static final String APK_FILE_NAME = "update.apk";
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    public static final String FILE_PROVIDER_AUTHORITY = "com.evderen.huimei.logistics.fileprovider";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads the URL to "update.apk" in the app's external files directory (the cache directory
     * when there is none), then opens the installer on it. A failed download toasts "下载失败".
     */
    public void downLoadApk(final Context context, final String url) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (SPStringUtils.isEmpty(url)) {
            SPDialogUtils.showToast(appContext, "下载失败");
            return;
        }
        SPDialogUtils.showToast(appContext, "正在下载新版本...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = download(appContext, url.trim());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apk == null) {
                            SPDialogUtils.showToast(appContext, "下载失败");
                        } else {
                            install(appContext, apk);
                        }
                    }
                });
            }
        }, "update-apk-download").start();
    }

    private File download(Context context, String url) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        File target = new File(dir, APK_FILE_NAME);
        File part = new File(dir, APK_FILE_NAME + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "download answered " + code);
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (target.exists() && !target.delete()) {
                return null;
            }
            if (!part.renameTo(target)) {
                return null;
            }
            return target;
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + e.getMessage());
            return null;
        } catch (RuntimeException e) {
            // Malformed URL text and the like.
            Log.w(TAG, "download failed: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
            if (part.exists()) {
                part.delete();
            }
        }
    }

    private void install(Context context, File apk) {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, apk);
        } catch (RuntimeException e) {
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SPDialogUtils.showToast(context, "无法打开安装程序");
        } catch (RuntimeException e) {
            // e.g. a file:// Uri refused on newer systems.
            Log.w(TAG, "installer not started: " + e.getMessage());
            SPDialogUtils.showToast(context, "无法打开安装程序");
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
