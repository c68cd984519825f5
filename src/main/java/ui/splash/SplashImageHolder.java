/*
 * Static fields share one ImageView and one image resource id across all instances. imageUpdater
 * shows imageResId on that view unless paused is set. The constructor creates the shared view only
 * once, and each instance builds its own Handler on the constructing thread's looper.
 */
package ui.splash;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

public class SplashImageHolder {

    public Handler handler = null;
    public static int imageResId = -1;
    public static boolean paused = false;
    public static ImageView imageView = null;
    public Runnable imageUpdater = new Runnable() {
        @Override
        public void run() {
            if (!paused && imageView != null) { imageView.setImageResource(imageResId); }
        }
    };

    public SplashImageHolder(Context context) {
        if (imageView == null) { imageView = new ImageView(context); }
        if (handler == null) { handler = new Handler(); }
    }
}
