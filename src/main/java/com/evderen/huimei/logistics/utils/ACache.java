/*
 * Stores each string value in its own file under the app's files directory, naming the file by the
 * MD5 hex of the key. get hands out one shared instance per directory path from a static map.
 * Every read, write and removal is synchronized on that instance, so calls through it never
 * interleave. put writes a temporary file and renames it over the old one, getAsString reads the
 * whole file back as UTF-8, and remove deletes the file.
 */
package com.evderen.huimei.logistics.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A small key/value string cache kept as files under getFilesDir()/ACache, so values outlive the
 * process. One instance per cache directory (so one per app).
 */
public class ACache {

    private static final String DIR_NAME = "ACache";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Keyed by absolute directory path; entries are never removed, so an instance lives as long as
     * the process.
     */
    private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        // The application context is preferred so that every caller resolves the same directory;
        // the given context is used when the application context is null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = new File(app.getFilesDir(), DIR_NAME);
        // Lookup and insert run under one lock, so two threads cannot create two instances for the
        // same path.
        synchronized (INSTANCES) {
            String path = dir.getAbsolutePath();
            ACache cache = INSTANCES.get(path);
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(path, cache);
            }
            return cache;
        }
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public synchronized void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            remove(key);
            return;
        }
        // The directory is created lazily; when creating it fails, the value is silently dropped.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return;
        }
        File file = fileFor(key);
        // Writing to a .tmp sibling first means a failure partway through the write leaves the old
        // value in place, not a half-written file.
        File tmp = new File(cacheDir, file.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(value.getBytes(UTF8));
            out.close();
            // Clearing out marks the stream as closed, so the finally block does not close it
            // again.
            out = null;
            // The old file is deleted before the rename, because renameTo may fail when the target
            // exists; if the rename then fails anyway, the key is left with no value.
            if (file.exists()) {
                file.delete();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The value stored under the key, or null when there is none.
     */
    public synchronized String getAsString(String key) {
        if (key == null) {
            return null;
        }
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), UTF8);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Removes the key; true when a value was removed.
     */
    public synchronized boolean remove(String key) {
        if (key == null) {
            return false;
        }
        File file = fileFor(key);
        return file.exists() && file.delete();
    }

    /** File names are the MD5 of the key, so any key text is safe. */
    private File fileFor(String key) {
        return new File(cacheDir, md5Hex(key));
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Character.forDigit gives lower-case hex with two digits per byte, so every file
                // name is 32 characters long.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
