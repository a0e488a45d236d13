/*
 * Stand-in for the heaven library's FileUtil: only the file writing this project calls.
 */
package com.github.houbb.heaven.util.io;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Writes the content as UTF-8, replacing the file, and creates missing parent folders.
     * @param path file path
     * @param content content
     */
    public static void write(String path, String content) {
        try {
            Path file = Paths.get(path).toAbsolutePath();
            Files.createDirectories(file.getParent());
            Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void createDir(String dir) {
        try {
            Files.createDirectories(Paths.get(dir));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
