/*
 * Game activity built on Unity's player activity that records itself as StarSDK's current activity
 * and reports lifecycle events to the analytics and advertising helpers. When a "splash" asset
 * folder exists, it overlays a splash image on the Unity view and plays it through
 * XMSplashSequence2. StarSDK's awake state and the awake listener tell the sequence to play its
 * last item, and the overlay is removed when the sequence finishes.
 */
package com.xl.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.platformsdk.utils.PermissionUtils;
import com.ixvinia.advertising.TrxqAdvertising;
import com.ixvinia.analytics.TrxqAnalytics;
import com.xl.data.StarExtendDataInfo;
import com.xl.lrbattle.StarSDK;
import com.xl.splash.SplashData;
import com.xl.splash.XMAssetSpash;
import com.xl.splash.XMSplashListener;
import com.xl.splash.XMSplashSequence2;
import com.xl.splash.XMType;
import com.xl.utils.StarUtils;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {

    private RelativeLayout layout;
    private ImageView imageView;

    protected XMSplashSequence2 sequence = new XMSplashSequence2();

    /**
     * This listener is registered only while the splash is shown, and removeSplash (or onDestroy,
     * if the splash has not finished) unregisters it.
     */
    protected StarSDK.AwakeListener al = new StarSDK.AwakeListener() {
        @Override
        public void run() {

            sequence.setPlayLast(UnityPlayerActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again on create and on each new intent so StarSDK refers to this game activity
        // rather than the launcher once the game runs.
        StarSDK.currentActivity = this;
        initUnity();

        TrxqAnalytics.onCreate(this);
        TrxqAdvertising.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        StarSDK.currentActivity = this;
    }

    @Override
    protected void onResume() {

        super.onResume();

        TrxqAnalytics.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // A quit event is reported before the activity is torn down.
        StarExtendDataInfo extendInfo = new StarExtendDataInfo();
        extendInfo.type = "Type_Quit";
        TrxqAnalytics.SubmitExtendData(extendInfo);
        StarSDK.getInstance().removeAwakeListener(al);

        super.onDestroy();
    }

    protected void initUnity() {

        if (StarUtils.isAssetsFileExists(this, "", "splash")) {
            initSplash();
        }
    }

    private void initSplash() {

        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.TRANSPARENT);

        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(imageView, imageViewParams);

        String assetDir = "splash";
        XMType xmtype = SplashData.getFitXMType(this, assetDir);

        // The image file is chosen by the fitted size, e.g. a 1080 by 1920 fit loads
        // "splash/1080x1920.jpg".
        XMAssetSpash xmSplash = new XMAssetSpash(layout, imageView, assetDir + "/" + xmtype.width + "x" + xmtype.height + ".jpg");
        sequence.addSplash(xmSplash);

        // The listener is added before awake() is checked, so an awake signal is caught whether it
        // has already happened or arrives while the splash plays.
        StarSDK.getInstance().addAwakeListener(al);


        if (StarSDK.getInstance().awake()) {
            sequence.setPlayLast(this);
        }

        play();

        // The overlay goes on top of the Unity view after playback starts; removeSplash takes it
        // off again.
        mUnityPlayer.addView(layout);
    }

    private void play() {
        sequence.play(this, new XMSplashListener() {

            @Override
            public void onFinish() {
                removeSplash();
            }
        });
    }

    private void removeSplash() {

        StarSDK.getInstance().removeAwakeListener(al);
        mUnityPlayer.removeView(layout);
    }

    /** The platform SDK asks for its permissions (PermissionUtils) on the game's activity. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void exitGame() {
        this.finish();
        // System.exit ends the whole process right after finishing, so nothing further runs in it.
        System.exit(0);
    }
}
