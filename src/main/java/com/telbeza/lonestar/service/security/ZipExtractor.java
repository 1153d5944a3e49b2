/*
 * Extracts a ZIP archive from a file path into a destination directory, entry by entry. unzip
 * validates its arguments and opens the file, then extractZip streams each entry to disk. The
 * result is true only when every entry was processed without an exception. On failure, files
 * already written stay in place.
 */
package com.telbeza.lonestar.service.security;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *
 * Helper to extract zip file from {@link InputStream} or File Path string.
 *
 * */
public abstract class ZipExtractor {

    private static boolean extractZip(Context context, InputStream inputStream, String destDirectory) {
        boolean status = false;

        // try-with-resources closes the ZipInputStream, and with it the FileInputStream opened by
        // unzip.
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            ZipEntry zipEntry;

            int bufsize = 4096;
            byte[] buffer = new byte[bufsize];
            int count;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // Skip entries whose names would escape the destination directory
                File entryFile = new File(destDirectory + File.separator + zipEntry.getName());
                // The trailing separator makes the prefix test exact. With destination /d/out, the
                // entry "../out2/a" resolves to /d/out2/a, which doesn't start with "/d/out/" and
                // is skipped, as is an entry that resolves to /d/out itself.
                if (!entryFile.getCanonicalPath().startsWith(new File(destDirectory).getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    FileHelper.makeDirectories(destDirectory + File.separator + zipEntry.getName());
                    continue;
                }
                String outPath = destDirectory + File.separator + zipEntry.getName();
                File outFile = new File(outPath);
                File outDir = outFile.getParentFile();
                // Parent folders are created here because an archive may hold a file entry without
                // a separate entry for its directory.
                outDir.mkdirs();
                try (FileOutputStream outputStream = new FileOutputStream(destDirectory + File.separator + zipEntry.getName())) {
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // each file receives only its own bytes, copied 4 KB at a time.
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                }
            }
            status = true;

        } catch (Exception e) {}
        return status;
    }

    /**
     * Throws IllegalArgumentException for a null context or an empty name, and
     * FileNotFoundException if the zip can't be opened; both are thrown before anything is
     * extracted.
     */
    public static boolean unzip(Context context, String zipFilename, String outputZipDirectory) throws FileNotFoundException {
        Checks.checkNotNull(context, "Context cannot be null");
        Checks.checkNotEmpty(zipFilename, "Zip filename cannot be null");
        Checks.checkNotEmpty(outputZipDirectory, "Destination zip directory cannot be null");
        FileInputStream fileInputStream = new FileInputStream(zipFilename);
        return extractZip(context, fileInputStream, outputZipDirectory);
    }
}
