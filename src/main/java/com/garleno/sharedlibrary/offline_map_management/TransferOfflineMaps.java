/*
 * Copies the Mapbox offline database file between this app's internal files directory and external
 * files directories. One pair of methods pushes the internal copy into another package's external
 * files directory, reached by a relative path up from this app's own. The other pair pulls this
 * app's external copy into internal storage. Each copy runs only when the target is missing or
 * older by last-modified time. The needs... methods apply the same test without copying, so a
 * caller can check before doing the work.
 */
package com.garleno.sharedlibrary.offline_map_management;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class TransferOfflineMaps {
    /**
     * Uses a 1024-byte buffer and writes only the byteCount bytes of each read; read returns -1 at
     * end of stream. Both streams are closed, also on an error. Errors are only logged, and
     * nothing is returned to the caller.
     */
    private static void copyFile(File fromFile, File toFile) {
        try (FileInputStream inputStream = new FileInputStream(fromFile);
             FileOutputStream outputStream = new FileOutputStream(toFile)) {
            byte[] data = new byte[1024];
            int byteCount;
            while ((byteCount = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, byteCount);
            }
            outputStream.flush();
        }
        catch (FileNotFoundException e) {
            Log.e("copyFile", e.getMessage());
        }
        catch (Exception e) {
            Log.e("copyFile", e.getMessage());
        }
    }

    /**
     * Logs the name of each entry in the internal files directory under a debug tag.
     */
    public static void listAllFiles(Activity activity) {
        File path = activity.getFilesDir();
        File[] list = path.listFiles();
        for (int i = 0; i < list.length; i++) {
            Log.d("DA Internal Storage", list[i].getName());
        }
    }

    /**
     * File name looked up in both the internal and the external files directories.
     */
    public final static String mapboxOfflineDatabase = "mbgl-offline.db";

    public static boolean needsToCopy(Context context, String receivingAppPackageName) {
        File internalStorageDb = new File(context.getFilesDir(), mapboxOfflineDatabase);
        if (internalStorageDb.exists()) {
            File receivingApplicationDirectory = new File(context.getExternalFilesDir(null), "../../" + receivingAppPackageName + "/files"); // Mimic the file "/sdcard/Android/data/<package_name>/files/" directory which contains the mbgl-offline.db
            // The receiving app's files directory must already exist; if it does not, false is
            // returned.
            if (receivingApplicationDirectory.exists()) {
                File receivingApplicationDb = new File(context.getExternalFilesDir(null), "../../" + receivingAppPackageName + "/files/" + mapboxOfflineDatabase);
                // A copy is needed when the target is missing or older; equal timestamps count as
                // up to date.
                if (!receivingApplicationDb.exists() || internalStorageDb.lastModified() > receivingApplicationDb.lastModified()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the same checks as needsToCopy and then copies. Failures are logged, not reported,
     * so the caller gets no result.
     */
    public static void copyDbToAnotherAppsExternalStorage(Context context, String otherAppPackageName) {
        try {
            File internalStorage = new File(context.getFilesDir(), mapboxOfflineDatabase);
            if (internalStorage.exists()) {
                File otherApplicationDirectory = new File(context.getExternalFilesDir(null), "../../" + otherAppPackageName + "/files"); // Mimic the file "/sdcard/Android/data/<package_name>/files/" directory which contains the mbgl-offline.db
                if (otherApplicationDirectory.exists()) {
                    File otherApplicationDirectoryDb = new File(context.getExternalFilesDir(null), "../../" + otherAppPackageName + "/files/" + mapboxOfflineDatabase);
                    if (!otherApplicationDirectoryDb.exists() || internalStorage.lastModified() > otherApplicationDirectoryDb.lastModified()) {
                        copyFile(internalStorage, otherApplicationDirectoryDb);
                    }
                }
            }
        }
        catch (Exception e) {
            // copyFile handles its own I/O errors, so those do not reach this catch.
            Log.d("copyDb", e.getLocalizedMessage());
        }
    }

    /**
     * The same test as needsToCopy in the pull direction: true only if an external copy exists and
     * the internal one is missing or older.
     */
    public static boolean needsToLoad(Context context) {
        File externalStorage = new File(context.getExternalFilesDir(null), mapboxOfflineDatabase);
        if (externalStorage.exists()) {
            File internalStorage = new File(context.getFilesDir(), mapboxOfflineDatabase);
            if (!internalStorage.exists() || externalStorage.lastModified() > internalStorage.lastModified()) { // Only copy over them if they are new
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the checks of needsToLoad, then overwrites the internal database with the external
     * copy.
     */
    public static void loadDbFromExternalStorageToInternalStorage(Context context) {
        try {
            File externalStorage = new File(context.getExternalFilesDir(null), mapboxOfflineDatabase);
            if (externalStorage.exists()) {
                File internalStorage = new File(context.getFilesDir(), mapboxOfflineDatabase);
                if (!internalStorage.exists() || externalStorage.lastModified() > internalStorage.lastModified()) { // Only copy over them if they are new
                    copyFile(externalStorage, internalStorage);
                }
            }
        }
        catch (Exception e) {
            Log.d("loadDb", e.getLocalizedMessage());
        }
    }
}
