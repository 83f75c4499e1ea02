/*
 * Shares a bitmap as a photo post through the Facebook SDK share dialog and tells the script side
 * the outcome through AndroidNDKHelper. init must run first, since it creates the callback manager
 * and dialog that show and onActivityResult use. The host activity must forward its results to
 * onActivityResult so the registered callback fires.
 */
package com.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookShare {
    private static final String TAG = "FacebookShare";

    private static ShareDialog mFBShareDialog;
    private static CallbackManager callbackManager;

    public static void init(Activity activity) {
        FacebookSdk.sdkInitialize(activity);

        callbackManager = CallbackManager.Factory.create();
        mFBShareDialog = new ShareDialog(activity);
        // Success sends 1; cancel and error both send 0, so the script sees them the same way.
        mFBShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.w(TAG, "facebook share success");
                AndroidNDKHelper.SendMessage("SHARE_HELPER.onShareCallBack(1)");
            }

            @Override
            public void onCancel() {
                Log.w(TAG, "facebook share cancel");
                AndroidNDKHelper.SendMessage("SHARE_HELPER.onShareCallBack(0)");
            }

            @Override
            public void onError(FacebookException error) {
                Log.w(TAG, "facebook share error");
                AndroidNDKHelper.SendMessage("SHARE_HELPER.onShareCallBack(0)");
            }
        });
    }

    public static void show(Activity activity, final Bitmap image, String shareText) {
        // The dialog is shown on the UI thread; when photo content cannot be shown, nothing opens
        // and no callback is sent.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    SharePhoto sharePhoto = new SharePhoto.Builder()
                            .setBitmap(image).build();

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(sharePhoto).build();

                    mFBShareDialog.show(content);
                }
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing the result on lets the callback registered in init report the share outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
