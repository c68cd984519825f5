/*
 * Shows one full-screen splash image chosen from the "splash" assets, whose names follow
 * WIDTHxHEIGHT.jpg. onCreate builds an invisible layout, parses every asset name into an XMType
 * and picks the one whose aspect ratio is closest to the screen. It then queues that image in the
 * XMSplashSequence. onResume plays the sequence, and its finish callback starts the activity named
 * by the "StartActivityAction" metadata.
 */
package com.xl.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SplashActivity extends Activity {
    /**
     * Filled in onCreate and played in onResume, so onCreate must finish queuing first.
     */
    private XMSplashSequence sequence = new XMSplashSequence();

    /**
     * Holds every size candidate parsed from the asset names; findTypeByRate reads it.
     */
    private ArrayList<XMType> imgType = new ArrayList<XMType>();
    private RelativeLayout layout;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which comes at the end of
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(imageView, imageViewParams);


        // Starting with an empty array means a failed asset listing simply yields no candidates.
        String[] fs = new String[0];

        String dir = "splash";
        try {
            fs = this.getAssets().list(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        XMType xmtype = null;
        for (int i = 0; i < fs.length; i++) {
            String name = fs[i];
            Log.e("bbbbbbbbbb", "|" + name + "|");
            if (!name.isEmpty()) {
                // Dropping the last four characters strips ".jpg". For example, "1280x720.jpg"
                // gives width 1280, height 720 and rate 1.778. Every non-empty name must follow
                // this pattern for parseInt to succeed.
                String[] sides = name.substring(0, name.length() - 4).split("x");
                xmtype = new XMType();
                xmtype.width = Integer.parseInt(sides[0]);
                xmtype.height = Integer.parseInt(sides[1]);
                xmtype.rate = xmtype.width / ((double) xmtype.height);
                imgType.add(xmtype);
            }
        }
        Display mDisplay = getWindowManager().getDefaultDisplay();
        int W = 0, H = 0;
        try {
            Point outSize = new Point();
            mDisplay.getSize(outSize);
            W = outSize.x;
            H = outSize.y;
        } catch (Exception e) {
            W = mDisplay.getWidth();
            H = mDisplay.getHeight();
        }
        System.out.println("========H===1111111===========" + H);
        System.out.println("========W====111111111==========" + W);

        double rate = W / ((double) H);
        // java.io.File checks this relative path on the filesystem, not in the assets. When it
        // exists, xmtype keeps the last parsed asset instead of the nearest match.
        File f = new File(dir + "/" + W + "x" + H + ".jpg");
        if (!f.exists()) {
            xmtype = findTypeByRate(rate);
        }
        System.out.println("========H====2222222==========" + xmtype.height);
        System.out.println("========W=====2222222=========" + xmtype.width);

        // The path is rebuilt from the chosen size, so only ".jpg" files are loaded.
        sequence.addSplash(new XMAssetSpash(layout, imageView, dir + "/" + xmtype.width + "x" + xmtype.height + ".jpg"));
        setContentView(layout, params);

    }


    /**
     * Needs a non-empty imgType because it reads element 0. An exact ratio returns at once;
     * otherwise the smallest difference wins. For a 2340x1080 screen (2.167) with 1280x720 (1.778)
     * and 2160x1080 (2.0), it picks 2160x1080.
     */
    private XMType findTypeByRate(double rate) {
        XMType near = imgType.get(0);
        for (int i = 0; i < imgType.size(); i++) {
            XMType xmtype = imgType.get(i);
            if (rate == xmtype.rate) {
                return xmtype;
            } else {
                // The strict comparison keeps the earlier candidate when two are equally close.
                if (Math.abs(rate - near.rate) > Math.abs(rate - xmtype.rate)) {
                    near = xmtype;
                }
            }
        }
        return near;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("xm", "onresume");
        // This runs on every resume, so the sequence is played again whenever the activity returns
        // to the foreground.
        sequence.play(SplashActivity.this,
                new XMSplashListener() {

                    @Override
                    public void onFinish() {
                        ActivityInfo info = null;
                        try {
                            info = getPackageManager()
                                    .getActivityInfo(
                                            getComponentName(),
                                            PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        String action;
                        // The fallback action is used only when the package manager cannot find
                        // this activity.
                        if (info != null) {
                            action = info.metaData
                                    .getString("StartActivityAction");
                        } else {
                            action = "com.xl.splash.OVER";
                        }
                        Intent intent = new Intent(action);
                        startActivity(intent);
                        // Finishing removes the splash, so Back does not return to it.
                        finish();
                    }
                });
    }
}
