/*
 * Contract deciding whether an image's width and height are within a limit.
 */
package app.image.loader;

public interface SizeLimitChecker {
	public boolean isWithinLimit(int imageWidth, int imageHeight);
}
