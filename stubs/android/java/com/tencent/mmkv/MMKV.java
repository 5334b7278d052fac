// Stand-in for Tencent MMKV (com.tencent.mmkv): a typed key-value store per id, kept in one
// java.util.Properties file per id under <filesDir>/mmkv/, loaded on first open and written
// through on every change. Values are stored with a type prefix (s:, i:, l:, b:).
package com.tencent.mmkv;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static final String TAG = "MMKV";
    private static File rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Map<String, Object> values = new HashMap<>();

    /** Sets the root dir and drops cached instances, so the next open reloads from disk. */
    public static synchronized String initialize(Context context) {
        // Files sit under filesDir/mmkv as in MMKV itself, but as one Properties text file per id
        // rather than MMKV's own memory-mapped binary format.
        rootDir = new File(context.getFilesDir(), "mmkv");
        rootDir.mkdirs();
        instances.clear();
        return rootDir.getPath();
    }

    public static synchronized MMKV mmkvWithID(String id) {
        if (rootDir == null) {
            throw new IllegalStateException("MMKV.initialize() has not been called");
        }
        MMKV kv = instances.get(id);
        if (kv == null) {
            kv = new MMKV(new File(rootDir, id));
            instances.put(id, kv);
        }
        return kv;
    }

    /** All processes of a test run share one JVM, so the mode changes nothing here. */
    public static MMKV mmkvWithID(String id, int mode) {
        return mmkvWithID(id);
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    private MMKV(File file) {
        this.file = file;
        if (!file.exists()) return;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file, e);
        }
        for (String key : p.stringPropertyNames()) {
            String v = p.getProperty(key);
            String s = v.substring(2);
            switch (v.charAt(0)) {
                case 'i': values.put(key, Integer.valueOf(s)); break;
                case 'l': values.put(key, Long.valueOf(s)); break;
                case 'b': values.put(key, Boolean.valueOf(s)); break;
                default: values.put(key, s);
            }
        }
    }

    // A null value removes the key.
    private synchronized boolean put(String key, Object value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
        return save();
    }

    private synchronized Object get(String key) {
        return values.get(key);
    }

    /**
     * Rewrites the whole file on each change and reports the write result, where MMKV appends to
     * its memory-mapped file.
     */
    private boolean save() {
        Properties p = new Properties();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            String type = v instanceof Integer ? "i:" : v instanceof Long ? "l:" : v instanceof Boolean ? "b:" : "s:";
            p.setProperty(e.getKey(), type + v);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            return false;
        }
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        Object v = get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public int decodeInt(String key, int defaultValue) {
        Object v = get(key);
        return v instanceof Integer || v instanceof Long ? ((Number) v).intValue() : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object v = get(key);
        return v instanceof Integer || v instanceof Long ? ((Number) v).longValue() : defaultValue;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public void removeValueForKey(String key) {
        put(key, null);
    }

    // SharedPreferences-style access to the same values.
    public String getString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return decodeInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return decodeBool(key, defaultValue);
    }

    public MMKV putString(String key, String value) {
        put(key, value);
        return this;
    }

    public MMKV putBoolean(String key, boolean value) {
        put(key, value);
        return this;
    }

    /** Every change is already on disk. */
    public void apply() {
    }

    public synchronized MMKV clear() {
        values.clear();
        save();
        return this;
    }
}
