// Stand-in for the Facebook SDK (sharing is a sign-in service and is not rebuilt here).
// show starts the share screen for a result; the result that the activity hands to the
// CallbackManager reaches the registered callback: RESULT_OK is success, RESULT_CANCELED cancel,
// and any other code an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public final class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_PHOTOS = "photos";
    public static final int REQUEST_CODE = 0xface;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only SharePhotoContent counts here, unlike the Facebook SDK, whose canShow also accepts
     * other content such as links.
     */
    public static boolean canShow(Class<?> contentType) {
        return SharePhotoContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("share failed: " + resultCode));
            }
            return true;
        });
    }

    public void show(SharePhotoContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            photos.add(photo.getBitmap());
        }
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
