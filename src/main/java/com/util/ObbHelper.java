/*
 * Locates the app's expansion files by the naming rule in getObbFile, then either checks one for
 * presence or extracts it as a zip archive. Both public methods rebuild the same path from isMain
 * and fileVersion, so a check and a later unzip called with equal arguments refer to the same
 * file.
 */
package com.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Expansion (OBB) files in the app's OBB folder, named main.<version>.<package>.obb or
 * patch.<version>.<package>.obb.
 */
public final class ObbHelper {

    private static File getObbFile(Context context, boolean isMain, int fileVersion) {
        // For example, isMain true, version 10 and package p give main.10.p.obb inside
        // getObbDir().
        String name = (isMain ? "main." : "patch.") + fileVersion + "." + context.getPackageName() + ".obb";
        return new File(context.getObbDir(), name);
    }

    /**
     * True only when the file exists with exactly fileSize bytes.
     */
    public static boolean isObbFileExist(Context context, boolean isMain, int fileVersion, long fileSize) {
        File obbFile = getObbFile(context, isMain, fileVersion);
        // A partly copied file, whose length differs, counts as absent, so the size doubles as a
        // completeness check.
        return obbFile.isFile() && obbFile.length() == fileSize;
    }

    /**
     * Extracts the OBB file (a zip) into the folder path, sub-folders included. A missing file or
     * an IOException is only printed.
     */
    public static void unzipObbFile(Context context, String path, boolean isMain, int fileVersion, long fileSize) {
        File obbFile = getObbFile(context, isMain, fileVersion);
        // try-with-resources closes the archive even when an entry fails. An IOException stops
        // extraction at that entry and leaves the files already written in place.
        try (ZipFile zip = new ZipFile(obbFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are joined to path as they stand, so folders inside the archive
                // become folders under path.
                File out = new File(path, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here as well, because an archive may list a file
                // before its directory entry, or without one.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks and writes only the n bytes each read returned. The
                    // loop ends once read returns no bytes (-1 at the end of the entry).
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
