/*
 * Runs the network stage of an image load on a worker thread. It writes the remote image into the
 * disk cache, decodes the cached file at the requested size, optionally puts the result in the
 * memory cache, and posts a DisplayBitmapTask to the handler. Between slow steps it checks that
 * the ImageView still expects this image. It holds the per-load lock while loading, and reports
 * cancellation and failure to the listener through the handler.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import app.res.SdkHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Second stage. Downloads into the disk cache, decodes from the cached file, optionally caches in
 * memory, then posts a DisplayBitmapTask.
 */
public class DownloadTask implements Runnable {

	public final ImageLoaderConfiguration configuration;
	public final ImageLoadingInfo loadingInfo;
	public final Handler handler;

	// Repeated variables
	public final BaseDownloader downloader;
	public final ImageLoadingListener listener;
	public final String memoryCacheKey;
	public final ImageSize imageSize;
	public final String uri;
	public final ImageView imageView;
	public final DisplayOptions displayOptions;

	public DownloadTask(ImageLoaderConfiguration configuration, ImageLoadingInfo loadingInfo, Handler handler) {
		this.configuration = configuration;
		this.loadingInfo = loadingInfo;
		this.handler = handler;
		downloader = configuration.downloader;
		
		uri = loadingInfo.encodedUri;
		memoryCacheKey= loadingInfo.memoryCacheKey;
		imageView = loadingInfo.imageView;
		imageSize = loadingInfo.imageSize;
		displayOptions = loadingInfo.displayOptions;
		listener = loadingInfo.listener;
	}

	public void run() {
		// While loading is paused, the task blocks on the paused flag's monitor until notified; an
		// interrupt abandons it.
		if (ImageLoader.getInstance().paused.get()) {
			synchronized (ImageLoader.getInstance().paused) {
				try {
					ImageLoader.getInstance().paused.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
		if (isTaskNotActual()) {
			return;
		}
		// Held across download, decode and caching, so a task queued on the same lock waits and
		// then rechecks whether its view still wants the image.
		ReentrantLock loadFromUriLock = loadingInfo.loadLock;
		loadFromUriLock.lock();
		Bitmap bmp = null;
		try {
			if (isTaskNotActual()) {
				return;
			}
			
			bmp = tryLoadBitmap();
			if(bmp ==null){
				// tryLoadBitmap has already reported the failure
				return;
			}
			if (isTaskNotActual()) {
				return;
			}
			// Thread.interrupted() also clears the flag, so each check consumes a pending
			// interrupt.
			if (Thread.interrupted()) {
				return;
			}
			if (displayOptions.cacheInMemory) {
				if ((bmp) != null) {
					((LruBitmapCache)configuration.memoryCache).put(memoryCacheKey, bmp);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadFromUriLock.unlock();
		}
		
		if (isTaskNotActual()) {
			return;
		}
		if (Thread.interrupted()) {
			return;
		}
		
		DisplayBitmapTask displayBitmapTask = new DisplayBitmapTask(bmp, loadingInfo);
		handler.post(displayBitmapTask);
	}

	/** Checks whether image URI has been changed for ImageView (in ListView or GridView for example) */
	public final boolean isTaskNotActual() {
		// The view counts as reused when the loader's key for it differs from this task's key,
		// including when it has no key at all. Each true result also posts onLoadingCancelled.
		String currentCacheKey = ImageLoader.getInstance().getLoadedUri(imageView);
		boolean imageViewWasReused = !memoryCacheKey.equals(currentCacheKey);
		if (imageViewWasReused) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLoadingCancelled();
				}
			});
		}
		return imageViewWasReused ;
	}

	public final void fireLoadingFailed() {
		// Skips the callback when the thread was interrupted, and clears that interrupt.
		if (!Thread.interrupted()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLoadingFailed();
				}
			});
		}
	}

	public final void downloadToDisk(String imageUri) { 
		InputStream is = null;
		try {
			// Only HTTP(S) URIs are fetched. IO errors are only logged, so the cache lookup in
			// tryLoadBitmap decides whether loading succeeded.
			if(imageUri.contains("http://") || imageUri.contains("https://")){
				is = downloader.getStream(imageUri);
			}
			configuration.diskCache.writeToCache(imageUri, is, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			SdkHelper.closeQuietlyLogged(is);
		}
	}
	
	public final Bitmap tryLoadBitmap() {
		// Returns null after posting a failure when the cached file is missing, decoding yields
		// nothing, or any Throwable, out-of-memory included, is thrown.
		Bitmap bitmap = null;
		try {
			downloadToDisk(uri);
			File imageFile = configuration.diskCache.getFile(uri);
			if (imageFile != null) {
				String imageUrl = BaseDownloader.Scheme.FILE.wrap(imageFile.getAbsolutePath());
				bitmap = decodeUri(imageUrl);
			}
			if (bitmap == null) {
				fireLoadingFailed();
			}
		} catch (IOException e) {
			e.printStackTrace();
			fireLoadingFailed();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			fireLoadingFailed();
		} catch (Throwable e) {
			e.printStackTrace();
			fireLoadingFailed();
		}
		
		return bitmap;
	}

	public final Bitmap decodeUri(String imageUri) throws IOException {
		ImageDecoder decoder = new ImageDecoder(imageUri, downloader, displayOptions);
		Bitmap decodingBitmap = decoder.decode(imageSize, displayOptions.sampleMode, determineScaleType(imageView));
		return decodingBitmap;
	}
	private ScaleType determineScaleType(ImageView imageView) {
		// The fit and CENTER_INSIDE modes decode to fit inside the target; CENTER_CROP, MATRIX and
		// any other mode decode for cropping.
		switch (imageView.getScaleType()) {
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return ScaleType.FIT_INSIDE;
			case CENTER_CROP:
			case MATRIX:
			default:
				return ScaleType.CROP;
			}
	}
	
}
