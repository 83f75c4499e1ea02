/*
 * Bridges native code to Android services. The constructor builds the helpers and then registers
 * this object with AndroidNDKHelper.SetNDKReciever. Each public method that takes a JSONObject
 * reads named fields from it and hands them to helpers for permissions, expansion files, app
 * version, the accelerometer, sharing, push topics and billing. Results go back as strings, using
 * "1"/"0" or "true"/"false" for booleans. The host activity must forward onPause, onResume and
 * onDestroy. JSON errors are logged or ignored, so bad parameters lead to no action or a "0"
 * result.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.easyndk.classes.AndroidNDKHelper;
import com.sdk.BillingManager;
import com.sdk.FCM;
import com.sdk.FacebookShare;
import com.drasano.SwsdkHelper;
import com.util.DeviceSensor;
import com.util.ImageTools;
import com.util.ObbHelper;
import com.util.PermissionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxSdk{
    /**
     * initData casts this to Cocos2dxActivity, so any other Activity type throws
     * ClassCastException.
     */
    private final Activity mContext;

    private DeviceSensor mDeviceSensor;
    private BillingManager mGoogleBilling;

    public Cocos2dxSdk(Activity context) {
        mContext = context;
        // Helpers and billing are created before this object is registered as the receiver.
        initData();
        AndroidNDKHelper.SetNDKReciever(this);
    }
    
    public void oneKeyShare(int ptId, String openId) {

    }

    private void initData() {

        SwsdkHelper.getInstance().sdk_java_init((Cocos2dxActivity)mContext);
        FCM.enableFCM();
        FacebookShare.init((Cocos2dxActivity)mContext);

        mDeviceSensor = new DeviceSensor(mContext);
        
        mGoogleBilling = BillingManager.getInstance(mContext);
    }

    public void onPause() {
        mDeviceSensor.onPause();
    }

    public void onResume() {
        mDeviceSensor.onResume();
    }

    public void onDestroy() {
        mGoogleBilling.destroy();
    }

    /**
     * Only roleId is used. serverId, account and accountType are still read, so if any of those
     * keys is missing a JSONException skips billing setup. setCurrentUser must run before
     * initialize.
     */
    public void notifyLoginGame(JSONObject params) {
        try {
            String roleId = params.getString("roleId");
            int serverId = params.getInt("serverId");
            String account = params.getString("account");
            int accountType = params.getInt("accountType");

            mGoogleBilling.setCurrentUser(roleId);
            mGoogleBilling.initialize();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // permission
    public void openPermissionSetting(JSONObject params) {
        PermissionUtil.openPermissionSetting(mContext);
    }

    /**
     * Returns "1" only when PermissionUtil confirms the permission, and a missing "permission" key
     * gives "0".
     */
    public String checkPermissionDefined(JSONObject params) {
        try {
            String permission = params.getString("permission");
            if (PermissionUtil.checkPermissionDefined(mContext, permission)) {
                return "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";
    }

    // obb
    public String isObbFileExist(JSONObject params) {
        // Every failure, including a missing key, is swallowed silently and ends in "0".
        try {
            boolean isMain = params.getBoolean("isMain");
            int fileVersion = params.getInt("fileVersion");
            long fileSize = params.getLong("fileSize");
            if (ObbHelper.isObbFileExist(mContext, isMain, fileVersion, fileSize)) {
                return "1";
            }
        } catch (JSONException e) {
        }
        return "0";
    }

    public void unzipObbFile(JSONObject params) {
        try {
            String path = params.getString("path");
            boolean isMain = params.getBoolean("isMain");
            int fileVersion = params.getInt("fileVersion");
            long fileSize = params.getLong("fileSize");
            ObbHelper.unzipObbFile(mContext, path, isMain, fileVersion, fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public String getApkVersionName(JSONObject params) {
        String appVersionName = "";
        PackageManager manager = mContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;

    }

    public String getApkVersionCode(JSONObject params) {
        String versionCode = "";
        PackageManager manager = mContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            // Converts the int code to text, so 42 becomes "42", or "" on lookup failure.
            versionCode = info.versionCode +"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Uses "true"/"false" rather than the "1"/"0" used by the other checks.
     */
    public String isSensorAvailable(JSONObject params) {
        if (mDeviceSensor.isSensorAvailable()) {
            return "true";
        } else {
            return "false";
        }
    }

    public void startAccelerometer(JSONObject params) {
        mDeviceSensor.setSensorEnabled(true);
    }

    public void stopAccelerometer(JSONObject params) {
        mDeviceSensor.setSensorEnabled(false);
    }

    public String getAccelX(JSONObject params) {
        // Converts the numeric reading to its decimal string through concatenation.
        return "" + mDeviceSensor.getRotationX();
    }

    public String getAccelY(JSONObject params) {
        return "" + mDeviceSensor.getRotationY();
    }

    public void shareFacebook(JSONObject params) {
        try {
            String shareText = null;
            Bitmap img = null;
            // isNull is also true for an absent key, so both fields are optional and either one
            // may reach FacebookShare.show as null.
            if (!params.isNull("shareText")) {
                shareText = params.getString("shareText");
            }
            if (!params.isNull("imgPath")) {
                String imgPath = params.getString("imgPath");
                img = ImageTools.pathToBitmap(imgPath);
            }
            FacebookShare.show(mContext, img, shareText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFCMToken(JSONObject params) {
        return FCM.getFCMToken();
    }

    public void subscribeTopic(JSONObject params) {
        try {
            String topic = params.getString("topic");
            FCM.subscribeTopic(topic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void purchaseItem(JSONObject params) {
        try {
            String itemId = params.getString("itemId");
            String orderId = params.getString("orderId");
            // The flag is true only when the key is present and equals 1. {"isSubs":0} and a
            // missing key both give false, and a non-numeric value throws.
            boolean isSubs = params.has("isSubs")&&params.getInt("isSubs")==1;
            String upgradeItemId = null;
            if(params.has("upgradeItemId"))
            {
                // upgradeItemId stays null when the key is absent.
                upgradeItemId = params.getString("upgradeItemId");
            }
            mGoogleBilling.purchaseItem(itemId, orderId, isSubs, upgradeItemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void consumeItems(JSONObject params) {
        try{
            String itemIds = params.getString("itemIds");
            boolean isSubs = params.has("isSubs")&&params.getInt("isSubs")==1;
            // itemIds goes on unchanged as one string.
            mGoogleBilling.consumeItem(itemIds,isSubs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestStoreProducts(JSONObject params) {
        try {
            String prods = params.getString("prods");
            // The prods string is passed on as received.
            mGoogleBilling.requestStoreProducts(prods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
