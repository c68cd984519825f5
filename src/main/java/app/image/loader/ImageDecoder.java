/*
 * Reads the image in two passes over the same URI. The first pass decodes only the bounds, and the
 * second decodes pixels with a sample size chosen from those bounds, so the downloader is asked
 * for a stream twice. Each stream is closed in a finally block right after its pass. Both the
 * sample-size step and the optional exact scaling take the scale type: FIT_INSIDE keeps the whole
 * image within the target, and any other type covers it.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import app.res.SdkHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the image at one URI to fit a target size: reads the bounds first, picks a sample size
 * from the sample mode and the view's scale type, then decodes. EXACTLY modes also scale the
 * result to the target (EXACTLY only down, EXACTLY_STRETCHED up too).
 */
public class ImageDecoder {

	public final String imageUri;
	public final BaseDownloader downloader;
	public final DisplayOptions displayOptions;

	public ImageDecoder(String imageUri, BaseDownloader downloader, DisplayOptions displayOptions) {
		this.imageUri = imageUri;
		this.downloader = downloader;
		this.displayOptions = displayOptions;
	}

	/**
	 * Returns null when the stream can't be decoded.
	 */
	public Bitmap decode(ImageSize targetSize, ImageSampleMode sampleMode, ScaleType scaleType) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		bounds.inJustDecodeBounds = true;
		InputStream stream = openStream();
		try {
			BitmapFactory.decodeStream(stream, null, bounds);
		} finally {
			SdkHelper.closeQuietly(stream);
		}
		// Non-positive bounds mean the header could not be read, so the second pass is skipped.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, targetSize, sampleMode, scaleType);
		// A fresh stream is needed because the first one was read and closed.
		stream = openStream();
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(stream, null, options);
		} finally {
			SdkHelper.closeQuietly(stream);
		}
		if (bitmap == null) {
			return null;
		}
		// The other modes return the sampled bitmap as decoded, which need not match the target
		// size exactly.
		if (sampleMode == ImageSampleMode.EXACTLY || sampleMode == ImageSampleMode.EXACTLY_STRETCHED) {
			bitmap = scaleExactly(bitmap, targetSize, scaleType, sampleMode == ImageSampleMode.EXACTLY_STRETCHED);
		}
		return bitmap;
	}

	/**
	 * A null stream from the downloader becomes an IOException, so BitmapFactory is never handed
	 * null.
	 */
	private InputStream openStream() throws IOException {
		InputStream stream = downloader.getStream(imageUri);
		if (stream == null) {
			throw new IOException("no stream for " + imageUri);
		}
		return stream;
	}

	/**
	 * FIT_INSIDE: the whole image must fit the target, so the larger ratio decides. CROP: the image
	 * must cover the target, so the smaller ratio decides.
	 */
	private int computeSampleSize(int srcWidth, int srcHeight, ImageSize targetSize, ImageSampleMode sampleMode, ScaleType scaleType) {
		int targetWidth = targetSize.width;
		int targetHeight = targetSize.height;
		// Without a usable target there is nothing to sample toward, so the full size is decoded.
		if (targetWidth <= 0 || targetHeight <= 0) {
			return 1;
		}
		boolean powerOf2 = sampleMode == ImageSampleMode.POWER_OF_2 || sampleMode == ImageSampleMode.IN_SAMPLE_POWER_OF_2;
		int scale = 1;
		if (powerOf2) {
			// Half the source is compared so the result does not drop below the target. For
			// FIT_INSIDE, a 4000x3000 source and a 1000x1000 target give halves of 2000 and 1500.
			// At scale 1, 2000 > 1000, so the scale doubles. At scale 2, 1000 and 750 are not
			// above 1000, so the loop stops at 2 and the decode is 2000x1500.
			int halfWidth = srcWidth / 2;
			int halfHeight = srcHeight / 2;
			if (scaleType == ScaleType.FIT_INSIDE) {
				while (halfWidth / scale > targetWidth || halfHeight / scale > targetHeight) {
					scale *= 2;
				}
			} else {
				// Here both sides must stay above the target to keep halving. With the same
				// source, a 1000x2000 target stops at 1, since 1500 is not above 2000.
				while (halfWidth / scale > targetWidth && halfHeight / scale > targetHeight) {
					scale *= 2;
				}
			}
		} else if (scaleType == ScaleType.FIT_INSIDE) {
			// Integer division truncates. A 4000x3000 source into a 1000x1000 target gives
			// max(4,3)=4 for FIT_INSIDE and min(4,3)=3 otherwise.
			scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
		} else {
			scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
		}
		// A source smaller than the target yields 0 above, so the result is raised to 1.
		return scale < 1 ? 1 : scale;
	}

	private Bitmap scaleExactly(Bitmap bitmap, ImageSize targetSize, ScaleType scaleType, boolean stretch) {
		if (targetSize.width <= 0 || targetSize.height <= 0) {
			return bitmap;
		}
		// Example: a 2000x1500 bitmap and a 1000x1000 target give ratios 0.5 and about 0.667.
		// FIT_INSIDE takes 0.5 (1000x750), and other types take 0.667 (about 1333x1000).
		float widthScale = (float) targetSize.width / bitmap.getWidth();
		float heightScale = (float) targetSize.height / bitmap.getHeight();
		float scale = scaleType == ScaleType.FIT_INSIDE ? Math.min(widthScale, heightScale) : Math.max(widthScale, heightScale);
		// Without stretch only shrinking is applied, and a scale of exactly 1 skips the copy.
		if (scale == 1f || (scale > 1f && !stretch)) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may hand back the same object, so the source is recycled only when a new
		// bitmap was made.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
