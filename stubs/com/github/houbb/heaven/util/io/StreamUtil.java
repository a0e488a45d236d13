/*
 * Stand-in for the heaven library's StreamUtil: only the stream reading this project calls.
 */
package com.github.houbb.heaven.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * Reads the whole stream as UTF-8; the stream is left open.
     * @param inputStream stream
     * @return text
     */
    public static String inputStreamToString(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
