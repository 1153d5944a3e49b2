package com.telbeza.lonestar.service.security;

import android.content.Context;

import java.io.File;

/**
 * This class has static methods that provide the paths based on the product
 * key and customer id.
 */
public class StoragePaths {

    /**
     * Checks whether the book folder exists.
     */
    public static boolean isDownloaded(Context context, String productKey, String customerId, boolean isEdition) {
        // Only the folder's existence is checked, not its contents.
        return FileHelper.exists(getBookPath(context, productKey, isEdition));
    }

    /**
     * Create directories
     *
     * @param context
     * @param productKey
     */
    public static void createDirectories(Context context, String productKey) {
        // Creates LoneStar/<productKey>/Notes under the files root one level at a time. Each mkdir
        // needs its parent, so the order matters. Results are not checked.
        String lonestarPath = getFilesRoot(context) + File.separator + "LoneStar";
        File lonestarDir = new File(lonestarPath);
        if (!lonestarDir.exists())
            lonestarDir.mkdir();

        String productKeyPath = lonestarPath + File.separator + productKey;
        File productKeyDir = new File(productKeyPath);
        if (!productKeyDir.exists())
            productKeyDir.mkdir();

        String notesPath = productKeyPath + File.separator + "Notes";
        File notesDir = new File(notesPath);
        if (!notesDir.exists())
            notesDir.mkdir();
    }

    /**
     * Get the path for the bookPath
     *
     * @param productKey
     * @param isEdition
     */
    public static String getBookPath(Context context, String productKey, boolean isEdition) {
        // An edition uses a folder named after productKey, while every sample shares one folder
        // named "sample". Example: productKey "abc" gives <files>/abc when isEdition, else
        // <files>/sample.
        return (isEdition) ? context.getFilesDir().toString() + File.separator + productKey : context.getFilesDir().toString() + File.separator + "sample";
    }

    public static String getSplashPath(Context context) {
        return getFilesRoot(context) + File.separator + "splash";
    }

    public static String getFilesRoot(Context context) {
        return context.getFilesDir().toString();
    }

    public static String getCatalogPath(Context context) {
        return getFilesRoot(context) + File.separator + "catalog";
    }

    /**
     * A topic's note file in the notes folder: the topic's title, with ':' (which file names can't hold) as '_'.
     */
    public static String getNoteFilePath(Context context, String productKey, String topicTitle, String extension) {
        // Example: title "Heart: Valves" with ".txt" gives "Heart_ Valves.txt".
        return getNotesPath(context, productKey) + File.separator + topicTitle.replace(':', '_') + extension;
    }

    /**
     * Same folder that createDirectories creates.
     */
    public static String getNotesPath(Context context, String productKey) {
        String lonestarPath = getFilesRoot(context) + File.separator + "LoneStar" + File.separator + productKey + File.separator + "Notes";
        return lonestarPath;
    }
}
