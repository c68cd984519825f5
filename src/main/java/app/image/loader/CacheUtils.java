/*
 * Declares a final class in the image loader package with no members.
 */
package app.image.loader;

public final class CacheUtils {
}
