/*
 * A Picasso transformation that resizes each bitmap by one factor; key() carries the factor so
 * that results for different factors are cached apart.
 */
package info.yangi.xabar.ui;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales the loaded bitmap by a fixed factor.
 */
public class ScaledTransformation implements Transformation {

	private final float scale;

	public ScaledTransformation(float scale) {
		this.scale = scale;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		// Each side is rounded and kept at least 1, so a side of 3 scaled by 0.1 gives 1.
		int width = Math.max(1, Math.round(source.getWidth() * scale));
		int height = Math.max(1, Math.round(source.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
		if (scaled != source)
			source.recycle();
		return scaled;
	}

	@Override
	public String key() {
		return "scaled(" + scale + ")";
	}
}
