/*
 * Immutable width and height pair; toString gives, e.g., 320x240.
 */
package app.image.loader;

public class ImageSize {
	public final int width;
	public final int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return String.format("%sx%s", width, height);
	}
}
