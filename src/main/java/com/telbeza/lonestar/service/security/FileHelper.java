package com.telbeza.lonestar.service.security;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File reading and housekeeping for the title's files. Paths may be given as file:// URLs.
 */
public class FileHelper {

    private static File toFile(String path) {
        return new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
    }

    /**
     * Reads the whole file into memory as UTF-8 text.
     */
    public static String readFile(Context context, String path) throws IOException {
        return new String(Files.readAllBytes(toFile(path).toPath()), StandardCharsets.UTF_8);
    }

    public static boolean exists(String path) {
        return toFile(path).exists();
    }

    public static boolean fileExists(String path) {
        return toFile(path).isFile();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        // The children go first, because a folder can only be deleted once it is empty. For a
        // plain file the listing is null, so nothing is cleared.
        clear(file);
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return delete(toFile(path));
    }

    public static boolean makeDirectories(String path) {
        File folder = toFile(path);
        // Also true when the folder already exists.
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Empties a folder, keeping the folder itself. */
    public static void clearDirectory(String path) {
        clear(toFile(path));
    }

    private static void clear(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }
}
