package com.zentetro.nettools.utils;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work. It grows as needed, so a task that waits on other
 * tasks of this pool cannot starve them.
 */
public class LocalThreadPools {
    private static LocalThreadPools instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized LocalThreadPools getInstance(Context context) {
        if (instance == null) instance = new LocalThreadPools();
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
