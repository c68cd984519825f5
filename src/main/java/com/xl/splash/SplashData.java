/*
 * Gives the same splash-size choice as SplashActivity as a static call with no layout or playback.
 * It lists the image names in dir as WIDTHxHEIGHT plus a four-character extension. It then
 * measures the screen and returns the XMType whose aspect ratio is closest.
 */
package com.xl.splash;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SplashData {

    /**
     * When the file check fails, dir must hold at least one image, because findTypeByRate reads
     * element 0. If the file exists, the result is the last parsed asset, or null when none were
     * listed.
     */
    public static XMType getFitXMType(Activity ctx, String dir) {
        ArrayList<XMType> imgType = new ArrayList<XMType>();
        String[] fs = new String[0];
        try {
            fs = ctx.getAssets().list(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        XMType xmtype = null;
        for (int i = 0; i < fs.length; i++) {
            String name = fs[i];
            if (!name.isEmpty()) {
                // "720x1280.jpg" becomes width 720, height 1280 and rate 0.5625.
                String[] sides = name.substring(0, name.length() - 4).split("x");
                xmtype = new XMType();
                xmtype.width = Integer.parseInt(sides[0]);
                xmtype.height = Integer.parseInt(sides[1]);
                xmtype.rate = xmtype.width / ((double) xmtype.height);
                imgType.add(xmtype);
            }
        }
        Display mDisplay = ctx.getWindowManager().getDefaultDisplay();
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

        // This is a filesystem check, not an asset lookup.
        File f = new File(dir + "/" + W + "x" + H + ".jpg");

        double rate = W / ((double) H);
        if (!f.exists()) {
            xmtype = findTypeByRate(imgType,rate);
        }
        return xmtype;
    }


    /**
     * Returns an exact ratio match at once; otherwise it returns the closest ratio, and ties keep
     * the earlier entry.
     */
    private static XMType findTypeByRate(ArrayList<XMType> imgType, double rate) {
        XMType near = imgType.get(0);
        for (int i = 0; i < imgType.size(); i++) {
            XMType xmtype = imgType.get(i);
            if (rate == xmtype.rate) {
                return xmtype;
            } else {
                if (Math.abs(rate - near.rate) > Math.abs(rate - xmtype.rate)) {
                    near = xmtype;
                }
            }
        }
        return near;
    }

}
