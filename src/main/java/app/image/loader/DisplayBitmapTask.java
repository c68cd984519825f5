/*
 * Carries one decoded bitmap and its loading info to the display step. run() compares the key the
 * loader now records for the view with this task's key, so a result for an image the view no
 * longer expects is dropped instead of drawn.
 */
package app.image.loader;

import android.graphics.Bitmap;

/**
 * Last stage, run on the handler's thread: shows the bitmap unless the view has since been given
 * another image, then tells the listener.
 */
public class DisplayBitmapTask implements Runnable {

	public final Bitmap bitmap;
	public final ImageLoadingInfo loadingInfo;

	public DisplayBitmapTask(Bitmap bitmap, ImageLoadingInfo loadingInfo) {
		this.bitmap = bitmap;
		this.loadingInfo = loadingInfo;
	}

	@Override
	public void run() {
		ImageLoader loader = ImageLoader.getInstance();
		String currentCacheKey = loader.getLoadedUri(loadingInfo.imageView);
		// equals is called on the task's own key, so a null current key counts as a mismatch and
		// ends in onLoadingCancelled.
		if (!loadingInfo.memoryCacheKey.equals(currentCacheKey)) {
			// the view was reused for another image
			loadingInfo.listener.onLoadingCancelled();
			return;
		}
		loadingInfo.displayOptions.displayer.display(bitmap, loadingInfo.imageView);
		// The view's entry is cleared only after a successful display; the cancelled path leaves
		// it in place.
		loader.imageViewUris.remove(loadingInfo.imageView.hashCode());
		loadingInfo.listener.onLoadingComplete(bitmap);
	}
}
