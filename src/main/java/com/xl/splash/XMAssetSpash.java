/*
 * Loads one image from the app's assets into a given ImageView and then shows the layout around
 * it. Views and path are fixed at construction, and each show call reads and decodes the asset
 * again. The layout becomes visible whether or not the image loaded.
 */
package com.xl.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * One splash: an image from assets, shown in imageView, with its layout made visible.
 */
public class XMAssetSpash {
    /** How long a splash stays, in ms. */
    public static final long SHOW_TIME = 2000;

    private final RelativeLayout layout;
    private final ImageView imageView;
    /**
     * Path relative to the assets root, as passed to AssetManager.open.
     */
    private final String assetPath;

    public XMAssetSpash(RelativeLayout layout, ImageView imageView, String assetPath) {
        this.layout = layout;
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    /** Shows the image; an image that cannot be read leaves the view empty but still visible. */
    public void show(Activity activity) {
        InputStream in = null;
        try {
            in = activity.getAssets().open(assetPath);
            // decodeStream returns null for data that is not an image, which clears the view
            // without any log line.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            Log.e("XMAssetSpash", "cannot read " + assetPath + ": " + e);
        } finally {
            // Closed in finally, so the stream is released on both the success path and the error
            // path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Outside the try, so the layout is shown even when reading failed.
        layout.setVisibility(View.VISIBLE);
    }
}
