package app.image.loader;

import android.graphics.Bitmap;

/**
 * A default implementation of an image loading listener. Extend this class if you are not interested in callbacks from
 * all states in the life cycle of an image loading task.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {

    /**
     * Every callback is empty, so a subclass overrides only the states it handles.
     */
    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onLoadingFailed() {
    }

    @Override
    public void onLoadingComplete(Bitmap loadedBitmap) {
    }

    @Override
    public void onLoadingCancelled() {
    }
}
