/*
 * Gives a per-install identifier. The first call writes a random UUID string into the app's
 * private files directory, and every call reads that file back, so later runs get the same value.
 */
package com.renvotra.android.renvotra.gcm.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * One id per install, made at first use and kept in the app's files across runs.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Synchronized, so two callers cannot both find the file missing and write different ids.
     */
    public static synchronized String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists()) {
                FileOutputStream out = new FileOutputStream(installation);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            RandomAccessFile in = new RandomAccessFile(installation, "r");
            // Reads the whole file; a UUID string is 36 ASCII bytes, so the length fits an int.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            in.close();
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            // Any I/O failure becomes an unchecked exception; callers get no fallback id.
            throw new RuntimeException(e);
        }
    }
}
