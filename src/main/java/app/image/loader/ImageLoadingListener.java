package app.image.loader;

import android.graphics.Bitmap;

/**
 * Load tasks post these callbacks through their Handler.
 */
public interface ImageLoadingListener {

	public void onLoadingCancelled();

	public void onLoadingComplete(Bitmap loadedImage);

	public void onLoadingFailed();

	/**
	 * Is called on initialization load process before image will be loaded
	 */
	public void onLoadingStarted();
}
