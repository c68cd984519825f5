package app.image.loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache of downloaded images, keyed by image URI.
 */
public interface DiskCache {

	/**
	 * Returns the cached file for the URI, or null when nothing is cached.
	 */
	File getFile(String uri);

	/**
	 * Copies the stream into the cache under the URI. Returns false when the copy was stopped.
	 */
	boolean writeToCache(String uri, InputStream imageStream, SizeLimitChecker sizeLimitChecker) throws IOException;
}
