/*
 * Decodes an image file at its full size into a Bitmap, with no decoding options.
 */
package com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageTools {

    /**
     * The bitmap decoded from the file, or null when there is none or it can't be decoded.
     */
    public static Bitmap pathToBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
