/*
 * Tests the shareFacebook script call, which opens the share screen with the image at imgPath as a
 * photo. The activity result is reported to the script as SHARE_HELPER.onShareCallBack, with 1 for
 * RESULT_OK and 0 otherwise. No script call is made until a result arrives.
 */
package com.sdk;

import static com.drasano.sengokuhk.TestSupport.call;
import static com.drasano.sengokuhk.TestSupport.scriptCalls;
import static com.drasano.sengokuhk.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.drasano.sengokuhk.AppActivity;
import com.facebook.share.widget.ShareDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static List<Bitmap> photos(Intent intent) {
        // The share intent carries its photos as a parcelable list under EXTRA_PHOTOS.
        return intent.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS);
    }

    @Test
    public void sharePhotoAndResultReachScript() throws Exception {
        AppActivity activity = startApp().get();
        File png = temp.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 6 by 4 PNG, so the width check shows the file was decoded and not just passed
            // along.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        call("shareFacebook", "{\"imgPath\":\"" + png.getAbsolutePath() + "\",\"shareText\":\"join me\"}");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareDialog.ACTION_SHARE, share.intent.getAction());
        assertEquals(6, photos(share.intent).get(0).getWidth());
        assertTrue(scriptCalls().isEmpty());
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        assertEquals("SHARE_HELPER.onShareCallBack(1)", scriptCalls().get(0));

        call("shareFacebook", "{\"imgPath\":\"" + png.getAbsolutePath() + "\"}");
        share = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no data still reaches the script, as 0.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals("SHARE_HELPER.onShareCallBack(0)", scriptCalls().get(1));
    }

    @Test
    public void shareWithoutKeysStillStartsShareScreen() throws Exception {
        AppActivity activity = startApp().get();
        // With no imgPath the share screen still opens, carrying one null photo where the image
        // would be.
        call("shareFacebook", "{}");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, photos(share.intent).size());
        assertNull(photos(share.intent).get(0));
        assertTrue(scriptCalls().isEmpty());
    }
}
