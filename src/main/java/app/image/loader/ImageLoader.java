/*
 * Holds the process-wide loader state that the tasks read: the configuration and executors, the
 * key each ImageView is currently waiting for, per-URI locks and the pause flag. All of it is
 * reached through one lazily created instance.
 */
package app.image.loader;

import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoader {

    public static volatile ImageLoader instance;

    public static ImageLoader getInstance() {
        // Double-checked creation; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

	public ExecutorService taskExecutor;
	public ExecutorService taskExecutorForCachedImages;
	public ImageLoaderConfiguration configuration;
	
	public final ImageLoadingListener defaultListener = new SimpleImageLoadingListener();

	/**
	 * Keyed by ImageView.hashCode(). Tasks compare the value with their memoryCacheKey to detect a
	 * reused view.
	 */
	public final Map<Integer, String> imageViewUris = new ConcurrentHashMap<Integer, String>();
	/**
	 * Weak keys let a lock disappear once its URI string is no longer referenced.
	 */
	public final Map<String, ReentrantLock> urlLocks = new WeakHashMap<String, ReentrantLock>();
	public final AtomicBoolean paused = new AtomicBoolean(false);

	/** Reads an int field of ImageView by reflection; returns 0 when it is not positive or cannot be read */
	public final int getImageViewFieldValue(Object object, String fieldName) {
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			// Integer.MAX_VALUE is also treated as unset and gives 0.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				return fieldValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public String getLoadedUri(ImageView imageView) {
		return imageViewUris.get(imageView.hashCode());
	}

}
