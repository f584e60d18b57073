package ccc71.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import androidx.appcompat.widget.AppCompatImageView;

import app.prefs.AppPrefs;
import app.report.CommonUtils;

public class IconDrawables {

	public static Drawable cachedDrawable = null;

	/** Create a colored rectangle with a border of an adjusted color.
	 *
	 * @param rgb the fill color
	 * @param alpha the alpha of both layers
	 * @param pad the vertical inset
	 * @return the layered drawable
	 */
	public static Drawable  createLayeredDrawable(int rgb, int alpha, int pad) {
		Drawable[] layers = new Drawable[2];
		ShapeDrawable fill;
		fill = new ShapeDrawable(new RectShape());
		fill.getPaint().setColor(rgb);
		fill.setAlpha(alpha);
		
		// The sign of the border adjustment flips with the theme, so the border differs from the
		// fill in both themes.
		int amount = -80;
		if (AppPrefs.isLightTheme())
			amount = 80;
		ShapeDrawable border = new ShapeDrawable(new RectShape());
		border.getPaint().setColor(CommonUtils.adjustColor(rgb, amount, 0));
		border.setAlpha(alpha);

		// The border layer lies underneath. The fill is inset 1 px more on every side, which
		// leaves a 1 px border; pad insets only the top and bottom.
		layers[0] = border;
		layers[1] = fill;
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setLayerInset(0, 0, pad, 0, pad);
		layerDrawable.setLayerInset(1, 1, pad+1, 1, pad+1);
		
		return layerDrawable;
	}

	public static Drawable getThemedDrawable(int rgb) {
		// Halves each channel and forces full alpha. For example, 0x80FF8040 becomes 0xFF7F4020.
		if (AppPrefs.isLightTheme()) {
			// Darken the color in the light theme
			rgb = Color.argb(255, Color.red(rgb) / 2, Color.green(rgb) / 2, Color.blue(rgb) / 2);
		}
		return createLayeredDrawable(rgb, 255, 0);
	}

	public static BitmapDrawable  getTintedBitmapDrawable(Context context, int resId) {
		int rgb = AppPrefs.getUsageColor();
		return tintBitmapDrawable(context, resId, rgb);
	}

	/**
	 * Opposite of getThemedDrawable: the colour is halved in the dark theme and kept in the light
	 * one.
	 */
	public static Drawable getInvertedDrawable(int rgb) {
		if (AppPrefs.isLightTheme()) {
			// Keep the color in the light theme
			return createLayeredDrawable(rgb, 255, 0);
		}

		// Darken the color in the dark theme
		rgb = Color.argb(255, Color.red(rgb) / 2, Color.green(rgb) / 2, Color.blue(rgb) / 2);
		return createLayeredDrawable(rgb, 255, 0);
	}

	public static void setTintedImage(AppCompatImageView view, int resId) {
		view.setImageResource(resId);
		view.setColorFilter(AppPrefs.getUsageColor());
	}

	/** Tint an image with the color given.
	 *
	 * This method will use ColorMatrix to tint the image drawable.
	 *
	 * @param context the context to load the drawable with
	 * @param resId the id of the drawable to process
	 * @param rgb the new tint
	 * @return new BitmapDrawable with the tint
	 */
	public static BitmapDrawable  tintBitmapDrawable(Context context, int resId, int rgb) {
		Drawable d = loadDrawable(context, resId);
		if (d != null) {
			// Bitmap.createBitmap throws if the drawable has no intrinsic size, for example -1.
			Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(),
					d.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bm);
			// The matrix zeroes the source RGB and sets every pixel to the channels of rgb while
			// keeping the source alpha. For example, 0x3366CC gives R=51, G=102, B=204 inside the
			// icon's shape.
			float colorMatrix[] = {
					0, 0, 0, 0, (rgb&0xFF0000)>>16,
					0, 0, 0, 0, (rgb&0x00FF00)>>8,
					0, 0, 0, 0, rgb&0x0000FF,
					0, 0, 0, 1, 0
			};
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			d.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			d.draw(c);
			// Removes the filter so the loaded drawable is not left tinted.
			d.setColorFilter(null);
			return new BitmapDrawable(context.getResources(), bm);
		}
		// Never returns null; a drawable that fails to load yields an empty BitmapDrawable.
		return new BitmapDrawable();
	}

	/** Load the requested drawable.
	 *
	 * @param context the context to load the drawable with
	 * @param id the id of the drawable to find
	 * @return the drawable or null if it could not be loaded
	 */
	public static Drawable loadDrawable(Context context, int id) {
		// Any failure, such as an unknown resource id, gives null.
		try {
			return context.getDrawable(id);
		}
		catch(Exception e) {
		}
		return null;
	}
}
