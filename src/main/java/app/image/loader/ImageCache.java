/*
 * Declares the image cache interface, which has no methods.
 */
package app.image.loader;

public interface ImageCache {
}
