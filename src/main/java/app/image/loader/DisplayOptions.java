/*
 * Each options object copies its fields once from a Builder, so later changes to that Builder do
 * not reach options already made. DisplayBitmapTask calls displayer once the view still expects
 * the bitmap.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Options for one image display: memory caching, how the decoder samples the image and how the
 * bitmap is put on the view. Built from a Builder; the defaults cache in memory, sample by powers
 * of 2 and set the bitmap as it is.
 */
public class DisplayOptions {

	public final boolean cacheInMemory;
	public final ImageSampleMode sampleMode;
	public final BitmapDisplayer displayer;

	/**
	 * Copies the Builder's public fields as they stand at this call; nothing is checked for null.
	 */
	public DisplayOptions(Builder builder) {
		cacheInMemory = builder.cacheInMemory;
		sampleMode = builder.sampleMode;
		displayer = builder.displayer;
	}

	/** Puts a loaded bitmap on its view. */
	public interface BitmapDisplayer {
		/**
		 * Called from DisplayBitmapTask.run, only when the view's recorded key still matches the
		 * loaded image.
		 */
		void display(Bitmap bitmap, ImageView imageView);
	}

	/** Sets the bitmap on the view without any effect. */
	public static class SimpleBitmapDisplayer implements BitmapDisplayer {
		@Override
		public void display(Bitmap bitmap, ImageView imageView) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Fields are public and set directly; pass the Builder to the DisplayOptions constructor when
	 * done.
	 */
	public static class Builder {
		public boolean cacheInMemory = true;
		public ImageSampleMode sampleMode = ImageSampleMode.IN_SAMPLE_POWER_OF_2;
		public BitmapDisplayer displayer = new SimpleBitmapDisplayer();
	}
}
