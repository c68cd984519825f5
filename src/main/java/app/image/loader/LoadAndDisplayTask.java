/*
 * Runs the first stage of an image load on a worker thread. Under the per-load lock it decodes the
 * disk-cached file if there is one, applies EXIF rotation and optionally puts the result in the
 * memory cache. A decoded bitmap is posted as a DisplayBitmapTask; otherwise a DownloadTask is
 * submitted to the same executor. It rechecks between steps that the ImageView still expects this
 * image.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

/**
 * First stage. Looks in the disk cache: a hit posts a DisplayBitmapTask to the handler, a miss submits
 * a DownloadTask.
 */
public class LoadAndDisplayTask implements Runnable {

	public final ImageLoaderConfiguration configuration;
	public final ImageLoadingInfo loadingInfo;
	public final Handler handler;
	public final ExecutorService taskExecutor;

	// Repeated variables
	public final BaseDownloader downloader;
	public final ImageLoadingListener listener;
	public final String memoryCacheKey;
	public final ImageSize imageSize;
	public final String uri;
	public final ImageView imageView;
	public final DisplayOptions displayOptions;

	public LoadAndDisplayTask(ImageLoaderConfiguration configuration, ImageLoadingInfo loadingInfo, Handler handler, ExecutorService taskExecutor) {
		this.configuration = configuration;
		this.loadingInfo = loadingInfo;
		this.handler = handler;
		this.taskExecutor = taskExecutor;
		downloader = configuration.downloader;
		
		uri = loadingInfo.encodedUri;
		memoryCacheKey= loadingInfo.memoryCacheKey;
		imageView = loadingInfo.imageView;
		imageSize = loadingInfo.imageSize;
		displayOptions = loadingInfo.displayOptions;
		listener = loadingInfo.listener;
	}

	public void run() {
		// Blocks on the paused flag's monitor while loading is paused; an interrupt abandons the
		// task.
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
		ReentrantLock loadFromUriLock = loadingInfo.loadLock;
		// Tasks sharing this lock decode one at a time, and each rechecks its view once it gets
		// the lock.
		loadFromUriLock.lock();
		Bitmap bmp = null;
		try {
			if (isTaskNotActual()) {
				return;
			}
			
			bmp = tryLoadFromDisk();
			if (isTaskNotActual()) {
				return;
			}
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
		// Any null result, even one already reported as a failure, hands the load to DownloadTask
		// on the same executor.
		if(bmp !=null){
			DisplayBitmapTask displayBitmapTask = new DisplayBitmapTask(bmp, loadingInfo);
			handler.post(displayBitmapTask);
		}else{
			DownloadTask downloadTask = new DownloadTask(configuration, loadingInfo, handler);
			taskExecutor.submit(downloadTask);
		}
	}

	/** Checks whether image URI has been changed for ImageView (in ListView or GridView for example) */
	public final boolean isTaskNotActual() {
		String currentCacheKey = ImageLoader.getInstance().getLoadedUri(imageView);
		// A view with no recorded key also counts as reused, since equals(null) is false.
		boolean imageViewWasReused = !memoryCacheKey.equals(currentCacheKey);
		if (imageViewWasReused) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLoadingCancelled();
					Log.i("jdoe", "checkTaskIsNotActual onLoadingCancelled"+uri);
				}
			});
		}
		return imageViewWasReused ;
	}

	public final void fireLoadingFailed() {
		// Thread.interrupted() clears the flag, so an interrupted thread posts nothing and later
		// checks in run see no interrupt.
		if (!Thread.interrupted()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLoadingFailed();
				}
			});
		}
	}

	public final Bitmap tryLoadFromDisk() {
		// Returns null without reporting when the cache has no file or the file does not exist, so
		// run moves on to the download.
		File imageFile = configuration.diskCache.getFile(uri);
		
		if (imageFile != null) {
			try {
				if (imageFile.exists()) {
					Bitmap bmp = decodeFile(imageFile);
					if (bmp != null) {
						return bmp;
					}
				}
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				fireLoadingFailed();
				if (imageFile.exists()) {
					imageFile.delete();
				}
				return null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			fireLoadingFailed();
		}
		return null;
	}
	
	public final Bitmap decodeFile(File f) throws IOException {
		// Decodes at the requested size first, then corrects orientation from the file's EXIF
		// data.
		String imageUri = BaseDownloader.Scheme.FILE.wrap(f.getAbsolutePath());
		ImageDecoder decoder = new ImageDecoder(imageUri, downloader, displayOptions);
		Bitmap bitmap = decoder.decode(imageSize, displayOptions.sampleMode, determineScaleType(imageView));
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(f.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotate = -1;
			// Only the three rotation tags change the image; normal, flipped and transposed values
			// leave rotate at -1.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				}
			if (rotate != -1 && bitmap != null) {
				Matrix m = new Matrix();
				m.postRotate(rotate);
				// Rotating by 90 or 270 swaps the sides, e.g. 400x300 becomes 300x400. The
				// unrotated bitmap is recycled because only the copy is returned.
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				bitmap.recycle();
				return rotatedBitmap;
			}
		}
		return bitmap;
	}
	private ScaleType determineScaleType(ImageView imageView) {
		// Same mapping as in the download stage: fit modes decode to fit inside, the rest for
		// cropping.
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
