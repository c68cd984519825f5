/*
 * Assembles the loader's fixed settings through a Builder. build() fills any unset cache,
 * downloader or display options with defaults based on the device, then the configuration copies
 * the builder's values. Maximum image size always comes from the screen, and pool size and thread
 * priorities are constants. The thread factories keep the builder and read its priority for each
 * thread they create.
 */
package app.image.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import app.res.SdkHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadFactory;

public class ImageLoaderConfiguration {

	public final ImageCache memoryCache;
	public final DiskCache diskCache;
	public final BaseDownloader downloader;
	public final DisplayOptions displayOptions;
	
	public final int threadPoolSize;
	public final int threadPriority;
	public final int maxImageWidth;
	public final int maxImageHeight;
	public final ThreadFactory executorPriorityFactory;
	public final ThreadFactory executorForCachedImagesPriorityFactory;

	public ImageLoaderConfiguration(final Builder builder) {
		memoryCache = Builder.getMemoryCache(builder);
		diskCache = Builder.getDiskCache(builder);
		downloader = Builder.getDownloader(builder);
		displayOptions = Builder.getDisplayOptions(builder);

		threadPoolSize =  Builder.getThreadPoolSize(builder);
		threadPriority =  Builder.getThreadPriority(builder);
		maxImageWidth = Builder.getMaxImageWidth(builder);
		maxImageHeight = Builder.getMaxImageHeight(builder);

		// Both factories give every thread priority 4, one below Thread.NORM_PRIORITY of 5.
		executorPriorityFactory = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				thread.setPriority(Builder.getDecodingThreadPriority(builder));
				return thread;
			}
		};

		executorForCachedImagesPriorityFactory = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				thread.setPriority(Builder.getLoadingThreadPriority(builder));
				return thread;
			}
		};
	}

	public static class Builder {

		public ImageCache memoryCache;
		public DiskCache diskCache;
		public BaseDownloader downloader;
		public DisplayOptions displayOptions;
		public FileNameGenerator fileNameGenerator;

		public int maxImageWidth;
		public int maxImageHeight;

		public Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public static ImageCache getMemoryCache(Builder builder) {
			return builder.memoryCache;
		}

		public static DiskCache getDiskCache(Builder builder) {
			return builder.diskCache;
		}

		public static BaseDownloader getDownloader(Builder builder) {
			return builder.downloader;
		}

		public static DisplayOptions getDisplayOptions(Builder builder) {
			return builder.displayOptions;
		}

		/**
		 * Constant; the builder has no field for pool size or for any priority.
		 */
		public static int getThreadPoolSize(Builder builder) {
			return 3;
		}

		public static int getThreadPriority(Builder builder) {
			return 4;
		}

		public static int getLoadingThreadPriority(Builder builder) {
			return 4;
		}

		public static int getMaxImageWidth(Builder builder) {
			return builder.maxImageWidth;
		}

		public static int getMaxImageHeight(Builder builder) {
			return builder.maxImageHeight;
		}

		public static int getDecodingThreadPriority(Builder builder) {
			return 4;
		}

		public static FileNameGenerator getFileNameGenerator(Builder builder) {
			return builder.fileNameGenerator;
		}

		public ImageLoaderConfiguration build() {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			// Overwrites any width or height set on the builder with the screen size in pixels.
			maxImageWidth = displayMetrics.widthPixels;
			maxImageHeight = displayMetrics.heightPixels;
			// A supplied disk cache is used as it is and skips the directory and file name setup.
			if (diskCache == null) {
				if (fileNameGenerator == null) {
					fileNameGenerator = new FileNameGenerator();
				}
				// A reserve directory and a primary one are prepared. Each uses a uil-images
				// subfolder and falls back to its base directory when the subfolder neither exists
				// nor can be created.
				File reserveBaseDir = SdkHelper.getCacheDirectory(context, false);
				File reserveDir = new File(reserveBaseDir, "uil-images");
				File reserveCacheDir = !reserveDir.exists() && !reserveDir.mkdir() ? reserveBaseDir : reserveDir;
				File baseDir = SdkHelper.getCacheDirectory(context, true);
				File imagesDir = new File(baseDir, "uil-images");
				File cacheDir = !imagesDir.exists() && !imagesDir.mkdir() ? baseDir : imagesDir;
				DiskImageCache createdCache;
				try {
					// 104857600 is 100 × 1024 × 1024. If construction throws, diskCache stays
					// null.
					createdCache = new DiskImageCache(cacheDir, reserveCacheDir, fileNameGenerator, 104857600L, 100);
				} catch (IOException e) {
					e.printStackTrace();
					createdCache = null;
				}
				diskCache = createdCache;
			}
			if (memoryCache == null) {
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				int memoryClass = activityManager.getMemoryClass();
				// set when the application requests a large heap
				boolean largeHeap = Build.VERSION.SDK_INT >= 11
						&& (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
				// One eighth of the memory class in bytes, e.g. a class of 64 gives 64 × 1048576 /
				// 8 = 8388608.
				int memoryCacheSize = (largeHeap ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
				memoryCache = new LruBitmapCache(memoryCacheSize);
			}
			if (downloader == null) {
				downloader = new NetworkDownloader(5000, 20000);
			}
			if (displayOptions == null) {
				DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
				displayOptions = new DisplayOptions(optionsBuilder);
			}
			// Reached after the defaults are filled; only diskCache can still be null here, when
			// its creation failed.
			return new ImageLoaderConfiguration(this);
		}

	}

}
