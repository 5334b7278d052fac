package com.zentetro.nettools.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * String cache kept as files in the app cache dir. Each file holds the expiry time in
 * milliseconds on its first line and the value after it.
 */
public class ACache {
    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }

    public void put(String key, String value, int saveTimeSeconds) {
        long expiry = System.currentTimeMillis() + saveTimeSeconds * 1000L;
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write((expiry + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the key was never stored or has expired; an expired entry is deleted.
     */
    public String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) return null;
        try (FileInputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            String s = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            int nl = s.indexOf('\n');
            if (nl > 0 && System.currentTimeMillis() < Long.parseLong(s.substring(0, nl))) {
                return s.substring(nl + 1);
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        f.delete();
        return null;
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
