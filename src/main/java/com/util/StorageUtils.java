/*
 * Reads and writes whole text files in the device's external storage root, or in a named
 * sub-folder of it. Both the write and the read check the WRITE_EXTERNAL_STORAGE permission at
 * runtime first. When that check fails, the file is missing or an IOException occurs, a write
 * silently does nothing and a read returns an empty string. Every public path goes through
 * getExternalPath, so a folder and file pair that was written resolves to the same file when it is
 * read back.
 */
package com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StorageUtils {
    static int WRITE_EXTERNAL_STORAGE_CODE = 0x00000575;

    /**
     * Below API 23 (M), permissions are granted at install time, so this returns true. From M on,
     * it only reports whether the permission is granted now and never asks the user for it.
     */
    private static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {

            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
    }
    /**
     * folderName must not be null because length() is called on it. An empty name maps to the
     * storage root itself, and "save" maps to <root>/save.
     */
    private static File getExternalPath(String folderName) {
        if(folderName.length() > 0) {
            return new File ( Environment.getExternalStorageDirectory() + File.separator + folderName);
        } else {
            return Environment.getExternalStorageDirectory();
        }
    }
    /**
     * Only MEDIA_MOUNTED counts as available, so storage mounted read-only returns false.
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /**
     * There is no permission check here, and the result is also true when a directory has that
     * name.
     */
    public static boolean hasExternalStorageFile(String folderName,String fileName){
            File folder = getExternalPath(folderName);
            File file = new File(folder, fileName);

        return file.exists();
    }
    public static void writeExternalStorage(Context context,String folderName,String fileName,String data) {
        if(!checkPermission(context)){
            return;
        }

        File folder = getExternalPath(folderName);
        File file = new File(folder, fileName);

        try{
            // If mkdirs fails, the later createNewFile or FileOutputStream throws, and the catch
            // below handles it.
            if(!(folder.exists() && folder.isDirectory())){
                folder.mkdirs();
            }
            if(!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates the file, so each write replaces the whole contents.
            // try-with-resources closes the stream even when write throws.
            try (OutputStream output = new FileOutputStream(file)) {
                output.write(data.getBytes());
            }

        } catch (IOException e) {
            // Errors are only logged, so the caller cannot tell whether the write succeeded.
            e.printStackTrace();
        }
    }

    /**
     * A missing permission, a missing file, an IOException and an empty file all return "", so the
     * caller cannot tell them apart.
     */
    public static String readExternalStorage(Context context,String folderName,String fileName) {
        if(!checkPermission(context)){
            return "";
        }

        File folder = getExternalPath(folderName);
        File file = new File(folder, fileName);
        if(!file.exists()) {
            return "";
        }
        try (InputStream iS = new FileInputStream(file)) {
            byte[] buffer = new byte[iS.available()];
            iS.read(buffer);
            // The bytes are decoded with the platform default charset, the same one getBytes()
            // uses in writeExternalStorage.
            return new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
