package app.image.loader;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory bitmap cache bounded by total bitmap bytes rather than entry count.
 */
public class LruBitmapCache implements ImageCache {

    public final LinkedHashMap<String, Bitmap> map;

    /** Size of this cache in units. Not necessarily the number of elements. */
    public int size;
    /** Max size of this cache in units. Not necessarily the number of elements. */
    public int maxSize;


    public LruBitmapCache(final int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // Access order moves each entry to the end on get or put, so iteration starts at the least
        // recently used entry.
        this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    }

    public final int sizeOf(Bitmap value) {
        // For example, a bitmap 100 rows high with 400 row bytes counts as 40,000.
        return value.getRowBytes() * value.getHeight();
    }

    /**
     * Caches {@code value} for {@code key}. The value is moved to the head of
     * the queue.
     *
     */
    public final boolean put(String key, Bitmap value) {
        if (key == null) {
            throw new NullPointerException("key == null || value == null");
        }

        Bitmap previous;
        synchronized (this) {
            // When a key is replaced, the old value's size is subtracted, so size counts only the
            // values still in the map.
            size += sizeOf(value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf(previous);
            }
        }

        // Trimming runs outside the lock and takes it again for each eviction.
        trimToSize(maxSize);

        return true;
    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     *
     * @param maxSize the maximum size of the cache before returning. May be -1
     *            to evict even 0-sized elements.
     */
    private void trimToSize(int maxSize) {
        while (true) {
            String key;
            Bitmap value;
            synchronized (this) {
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                // A bitmap larger than maxSize is evicted at once, even the one just put, yet put
                // still returns true.
                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size -= sizeOf(value);
            }
        }
    }
}
