/*
 * Keeps a voucher's splash images current by comparing a version number in a local manifest file
 * with one read from a remote manifest. When no local version is readable, or the remote one is
 * newer, it downloads a zip of images and unpacks it. onHandleWork copies the voucher code and two
 * URLs from the intent extras into fields, then checkAndUpdate drives readLocalVersion,
 * readRemoteVersion and updateVoucherImages. The manifest is saved before the zip is fetched; if
 * the zip download or extraction fails, the saved manifest is deleted so the next run finds no
 * local version and tries again. downloadZip sets the targetDir and zipFileName fields that
 * extractZip reads, so they must run in that order.
 */
package com.telbeza.lonestar.repository.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.StoragePaths;
import com.telbeza.lonestar.service.security.ZipExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class VoucherSplashImagesUpdateService extends JobIntentService {
    /**
     * voucherCode, manifestUrl and zipUrl are filled per work item in onHandleWork; targetDir and
     * zipFileName are filled by downloadZip.
     */
    private String voucherCode, manifestUrl, zipUrl, targetDir, zipFileName;

    private void checkAndUpdate() {
        Long localVersion = readLocalVersion();
        Long remoteVersion = readRemoteVersion();
        // Updates whenever the local version is null, even if the remote one is also null;
        // otherwise only when the remote is strictly greater. For example, local 3 and remote 4
        // updates, remote 3 skips, and an unreadable remote skips.
        if (localVersion == null || (remoteVersion != null && remoteVersion > localVersion)) {
            updateVoucherImages();
        }
    }

    private void updateVoucherImages() {
        // The manifest is written first and its outcome is not checked.
        downloadManifest();
        // extractZip runs only after downloadZip succeeds; either failure deletes the manifest so
        // that readLocalVersion returns null on the next run.
        if (!downloadZip() || !extractZip()) {
            FileHelper.deleteFile(StoragePaths.getSplashPath(getApplicationContext()) + File.separator + voucherCode + ".manifest");
        }
    }

    /**
     * Streams the remote manifest into the splash directory as <voucherCode>.manifest, creating
     * the directory if needed. Exceptions are printed and swallowed.
     */
    private void downloadManifest() {
        InputStream inputStream = null;
        String manifestFileLink = manifestUrl;
        try {
            URL url = new URL(manifestFileLink);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            int unpackedSize = urlConnection.getContentLength();
            String splashDir = StoragePaths.getSplashPath(getApplicationContext());

            File splashDirFile = new File(splashDir);
            if(!splashDirFile.exists()) {
                // mkdir creates only the last path level, so the parent directory must already
                // exist.
                splashDirFile.mkdir();
            }

            String manifestFilePath = StoragePaths.getSplashPath(getApplicationContext())
                    + File.separator
                    + voucherCode
                    + ".manifest";

            File temp = new File(manifestFilePath);
            // Delete and recreate so the append-mode stream starts from an empty file.
            if(temp.exists()) {
                temp.delete();
            }
            temp.createNewFile();
            FileOutputStream fos= new FileOutputStream(manifestFilePath,true);

            byte chunkData[] = new byte[1024];
            int allReadBytes = 0;
            int readBytes = 0;
            int percentage = 0;
            // Progress is tracked but not reported
            while ((unpackedSize < 0 || allReadBytes < unpackedSize) && readBytes != -1) {
                readBytes = inputStream.read(chunkData);
                if(readBytes > -1) {
                    fos.write(chunkData, 0, readBytes);
                    allReadBytes += readBytes;
                    int currentPercentage = (allReadBytes*100)/unpackedSize;
                    if (currentPercentage > percentage) {
                        percentage = currentPercentage;
                    }
                }
            }
            fos.flush();
            fos.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the zip as <voucherCode>.zip in the splash directory and returns true only when the
     * whole body was written and both streams were closed.
     */
    private boolean downloadZip() {
        InputStream inputStream = null;
        String zipFileLink = zipUrl;
        try {
            URL url = new URL(zipFileLink);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            int unpackedSize = urlConnection.getContentLength();
            // These fields are set here for extractZip to read afterwards.
            targetDir = StoragePaths.getSplashPath(getApplicationContext());
            zipFileName = voucherCode + ".zip";
            String zipFilePath = targetDir + File.separator + zipFileName;

            File temp = new File(zipFilePath);
            if(temp.exists()) {
                temp.delete();
            }
            temp.createNewFile();

            FileOutputStream fos = new FileOutputStream(zipFilePath,true);
            byte chunkData[] = new byte[1024];
            int allReadBytes = 0;
            int readBytes = 0;
            int percentage = 0;
            // Progress is tracked but not reported
            while ((unpackedSize < 0 || allReadBytes < unpackedSize) && readBytes != -1) {
                readBytes = inputStream.read(chunkData);
                if(readBytes > -1) {
                    fos.write(chunkData, 0, readBytes);
                    allReadBytes += readBytes;
                    int currentPercentage = (allReadBytes*100)/unpackedSize;
                    if (currentPercentage > percentage) {
                        percentage = currentPercentage;
                    }
                }
            }
            fos.flush();
            fos.close();
            inputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Uses job id 1006, which differs from the 1005 used by the user-info service.
     */
    public static void enqueueUpdate(Context context, Intent intent) {
        enqueueWork(
                context,
                VoucherSplashImagesUpdateService.class,
                1006,
                intent
        );
    }

    /**
     * Returns what ZipExtractor.unzip reported. The zip is deleted after unzip returns, whatever
     * the result, but stays on disk if unzip throws.
     */
    private boolean extractZip() {
        boolean extracted = false;
        try {
            extracted = ZipExtractor.unzip(this,
                    targetDir + File.separator + zipFileName, //location of zip file
                    targetDir); // destination location
            FileHelper.deleteFile(targetDir + File.separator + zipFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extracted;
    }

    /**
     * Reads the local manifest, strips newlines and parses the trimmed text as a Long; for
     * example, "12\n" gives 12. A missing file, an I/O error, empty content or non-numeric text
     * gives null.
     */
    private Long readLocalVersion() {
        String dir = StoragePaths.getSplashPath(getApplicationContext());
        try {
            String manifestFileName = voucherCode + ".manifest";
            if (manifestFileName != null) {
                String content = FileHelper
                        .readFile(getApplicationContext(), dir + File.separator + manifestFileName)
                        .replace("\n", "");
                if("".equals(content)) {
                    return null;
                } else {
                    return Long.valueOf(content.trim());
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Opens a second request to the manifest URL and joins all lines with no separator, so "1\n2"
     * reads as 12. A network error leaves the builder empty, and empty or non-numeric text returns
     * null.
     */
    private Long readRemoteVersion()  {
        String manifestFileLink = manifestUrl;
        StringBuilder versionNumber = new StringBuilder();
        try {
            URL manifestFileLinkURL = new URL(manifestFileLink);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(manifestFileLinkURL.openStream()));

            String inputLine;
            while ((inputLine = in.readLine()) != null)
                versionNumber.append(inputLine);
            in.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(versionNumber.toString().equals("")){
            return null;
        } else {
            try {
                return Long.valueOf(versionNumber.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // getExtras() must be non-null and carry these three keys for the later steps to have URLs
        // and a file name.
        voucherCode = intent.getExtras().getString("voucher_code");
        manifestUrl = intent.getExtras().getString("voucher_manifest_file_path");
        zipUrl = intent.getExtras().getString("voucher_zip_file_path");
        checkAndUpdate();
    }
}
