/*
 * Bundles one load request's inputs for the tasks. The URI used for loading is percent-encoded,
 * while the memory cache key is built from the unencoded URI.
 */
package app.image.loader;

import android.net.Uri;
import android.widget.ImageView;

import app.res.SdkHelper;

import java.util.concurrent.locks.ReentrantLock;

public class ImageLoadingInfo {
	private static final String URI_ENCODING_ALLOWED_CHARS = "@#&=*+-_.,:!?()/~'%";

	public final String encodedUri;
	public final ImageView imageView;
	public final ImageSize imageSize;
	public final DisplayOptions displayOptions;
	public final ImageLoadingListener listener;
	
	/**
	 * Tasks given the same lock object run their loads one at a time.
	 */
	public final ReentrantLock loadLock;
	
	public final String memoryCacheKey;

	public ImageLoadingInfo(String uri, ImageView imageView, ImageSize imageSize, DisplayOptions displayOptions, ImageLoadingListener listener, ReentrantLock loadLock) {
		// Characters in the allowed list stay literal, so "a b.jpg?x=1" becomes "a%20b.jpg?x=1".
		this.encodedUri = Uri.encode(uri, URI_ENCODING_ALLOWED_CHARS);
		this.imageView = imageView;
		this.imageSize = imageSize;
		this.displayOptions = displayOptions;
		this.listener = listener;
		this.loadLock = loadLock;
		this.memoryCacheKey = SdkHelper.buildImageCacheKey(uri, imageSize, displayOptions);
	}
}
