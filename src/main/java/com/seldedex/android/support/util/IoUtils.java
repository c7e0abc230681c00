/*
 * Stream helpers for the config and update code. copy moves bytes in 8 KB chunks until the end of
 * the stream, readStream builds a UTF-8 string on top of copy and always closes its input, and
 * closeQuietly swallows close errors.
 */
package com.seldedex.android.support.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Copies the stream to its end into out; neither is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            // Only the n bytes just read are written, since the last read usually fills part of
            // the buffer; a 10,000-byte stream goes out as 8192 and then 1808 bytes.
            out.write(buffer, 0, n);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument does nothing, so callers can pass a stream that was never opened.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
