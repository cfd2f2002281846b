package com.umeng.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Keeps upload bodies that could not be sent, one file each, until a later upload resends them.
 */
public class h {
    private static final int MAX_FILES = 10;
    private static h instance;
    private final File dir;

    /**
     * Told about each cached body when they are resent: a before, b for each file (true deletes
     * it), c after.
     */
    public interface b {
        boolean b(File file);

        void c(File file);

        void a(File file);
    }

    /**
     * Walks the cached bodies, oldest first.
     */
    public class c {
        public void a(b listener) {
            listener.a(dir);
            for (File file : files()) {
                if (listener.b(file)) {
                    file.delete();
                }
            }
            listener.c(dir);
        }
    }

    private h(Context context) {
        dir = new File(context.getFilesDir(), ".analytics_cache");
    }

    public static synchronized h a(Context context) {
        if (instance == null) {
            instance = new h(context.getApplicationContext());
        }
        return instance;
    }

    /** True when bodies wait to be resent. */
    public boolean g() {
        return files().length > 0;
    }

    /** Drops the oldest cached bodies beyond the newest ten. */
    public void f() {
        File[] all = files();
        for (int i = 0; i < all.length - MAX_FILES; i++) {
            all[i].delete();
        }
    }

    /** Caches a body that could not be sent. */
    public void b(byte[] body) {
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + "_" + System.nanoTime()));
            try {
                out.write(body);
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    public c h() {
        return new c();
    }

    private File[] files() {
        File[] all = dir.listFiles();
        if (all == null) {
            return new File[0];
        }
        Arrays.sort(all);
        return all;
    }
}
