/*
 * Hosts the Cocos2d-x game: it creates a Cocos2dxSdk bound to this activity and forwards resume,
 * pause and destroy to it, starts battery monitoring, routes permission results to PermissionUtil
 * and activity results to FacebookShare, and keeps the GL view in immersive fullscreen. mSdk is
 * assigned only in onCreate, and the other lifecycle forwards depend on that having run first.
 */
package com.drasano.sengokuhk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.sdk.FacebookShare;
import com.util.PermissionUtil;

import org.cocos2dx.lib.BatteryReceiver;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxSdk;

public class AppActivity extends Cocos2dxActivity {
    private Cocos2dxSdk mSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate has run; onResume, onPause and onDestroy dereference it, so
        // the assignment must stay in onCreate.
        mSdk = new Cocos2dxSdk(this);
        BatteryReceiver.initBattery(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSdk.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Results go only to PermissionUtil, and the base class is not called.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookShare.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before the base class, then the whole process is ended, so no
        // static state from this run carries into a later launch.
        mSdk.onDestroy();
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //Hide the system bars
    @Override
    public Cocos2dxGLSurfaceView onCreateView(){
        Cocos2dxGLSurfaceView gLSurfaceView = super.onCreateView();
        hideSystemUI();
        return gLSurfaceView;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or on returning from another app, re-applies
        // the flags, which the system may have cleared in the meantime.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemUI();
        }
    }

    private void hideSystemUI(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hides both the status and navigation bars, with content laid out behind them. With
            // IMMERSIVE_STICKY a swipe shows the bars briefly and they hide again on their own.
            // These flags need API 19, which is why the code checks for KitKat.
            Cocos2dxGLSurfaceView.getInstance().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
