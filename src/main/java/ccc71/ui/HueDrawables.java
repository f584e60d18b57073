/*
 * Recolors icon drawables to a chosen hue and loads them into ImageViews off the UI thread.
 * setHueIcon stores the running task, icon id and color as a tag on the view, so a newer call for
 * the same view cancels the older task and only the latest task's result is shown. getHueDrawable
 * serves icons in the usage color first from an in-memory SparseArray keyed by icon id, then from
 * the database-backed IconCache under "hue.<id>", and renders through tintDrawable only when both
 * miss. clearHueCache empties both stores.
 */
package ccc71.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.model.ViewIds;
import app.prefs.AppPrefs;
import app.search.IconCache;
import app.task.BackgroundTask;

public class HueDrawables {
	/**
	 * Holds only icons in the usage color, keyed by resource id; every read and write locks
	 * HueDrawables.class because background tasks fill it.
	 */
	public static SparseArray<BitmapDrawable> cache = new SparseArray<>();

	public static void clearHueTag(AppCompatImageView view) {
		view.setTag(ViewIds.tag_hue, null);
	}
	
	public static void setHueIcon(final Context context, final ImageView view, final int icon_id, final int color) {
		if (icon_id == 0) {
			Log.w("3c.ui.utils", "Trying to set 0 icon", new Exception());
			return;
		}

		Object[] tag = (Object[]) view.getTag(ViewIds.tag_hue);
		if (tag != null) {
			BackgroundTask old_task = (BackgroundTask) tag[0];
			int old_icon = (int) tag[1];
			int old_color = (int) tag[2];
			// The tag stays on the view after the task finishes, so a repeat call with the same
			// icon and color returns here without new work, whether the result is loading or
			// already shown.
			if (old_icon == icon_id) {
				if (old_color == color)
					// Already working
					return;
			}

			// After the tag is replaced below, the cancelled task's onPostExecute finds a
			// different task in the tag and leaves the view alone.
			if (old_task != null) {
				// Reset view so we don't see the old stuff
				old_task.cancel(false);
				view.setImageDrawable(null);
			}
		}

		BackgroundTask<Void, Void, Void> task = new BackgroundTask<Void, Void, Void>(android.os.Process.THREAD_PRIORITY_BACKGROUND) {
			public BitmapDrawable hue_drawable;

			@Override
            public Void doInBackground(Void... param) {
                hue_drawable = getHueDrawable(context, icon_id, color);
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
           		// Check if this task is the last launched
				Object tag = view.getTag(ViewIds.tag_hue);
				// A stale task finds a newer task in the tag and drops its drawable. If the view
				// is detached, the tag is cleared, so the next setHueIcon call with the same icon
				// and color is not skipped by the early return.
				if ((tag instanceof Object[])) {
					Object[] tags = (Object[]) tag;
					BackgroundTask last = (BackgroundTask) tags[0];
					if (last == this) {
						if (!isCancelled()) {
							if (view.getParent() != null) {
								view.setImageDrawable(hue_drawable);
								view.invalidate();
							} else {
								view.setTag(ViewIds.tag_hue, null);
							}
						}
					}
				}
			}
		};
		task.executeParallel();
		// The tag layout {task, icon id, color} is what the early-return check and onPostExecute
		// read back.
		view.setTag(ViewIds.tag_hue, new Object[] { task, icon_id, color });
	}

	/**
	 * The GLOB "hue*" matches the "hue.<id>" names that getHueDrawable saves. Any error is only
	 * logged, and close2 and the memory clear still run.
	 */
	public static void clearHueCache(Context context) {
		IconCache iconCache = new IconCache(context);
		try {
			String where = "name GLOB '" + "hue" + "*" + "'";
			iconCache.getDatabase().delete("bitmaps", where, null);
			iconCache.recycleAll();
		} catch (Exception e) {
			Log.e("3c.ui.utils", "Failed to delete hue drawables", e);
		}
		iconCache.close2();
		synchronized (HueDrawables.class) {
			cache.clear();
		}
	}

	/**
	 * A color with zero saturation (white, gray or black) gets a desaturated copy. Any other color
	 * goes through applyHue with the color's hue and saturation. A drawable that is not a bitmap
	 * is first drawn into an ARGB_8888 bitmap at its intrinsic size; in the gray case, the method
	 * then runs again on that bitmap and takes the bitmap branch.
	 */
	public static BitmapDrawable tintDrawable(Context context, Drawable drawable, int color, BackgroundTask<Void, Void, Void> currentTask) {
		BitmapDrawable result;
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (hsv[1] == 0) {
				bitmapDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				// make it grayscale
				Bitmap bm = Bitmap.createBitmap(bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bm);
				Paint p = new Paint();
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				p.setColorFilter(new ColorMatrixColorFilter(cm));
				c.drawBitmap(bitmapDrawable.getBitmap(), 0, 0, p);
				result = new BitmapDrawable(context.getResources(), bm);
			} else {
				Bitmap bm = bitmapDrawable.getBitmap();
				result = new BitmapDrawable(context.getResources(), applyHue(bm, hsv[0], hsv[1], currentTask));
			}
		}
		else {
			Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			drawable.setBounds(0,0,bm.getWidth(),bm.getHeight());
			drawable.draw(canvas);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bm);
			if (hsv[1] == 0) {
				result = tintDrawable(context, bitmapDrawable, color, currentTask);
			} else {
				bm = bitmapDrawable.getBitmap();
				result = new BitmapDrawable(context.getResources(), applyHue(bm, hsv[0], hsv[1], currentTask));
			}
		}
		return result;
	}

	/**
	 * A color of 0 means the usage color. Only the usage color is cached. For example, with a red
	 * usage color, a request for blue sets no storeIcon flag and is rendered again on every call.
	 */
	public static BitmapDrawable getHueDrawable(Context context, int icon_id, int color) {
		BitmapDrawable result = null;
		int usageColor = AppPrefs.getUsageColor();
		boolean storeIcon = false;

		if (color == 0)
			color = usageColor;

		if (color == usageColor) {
			storeIcon = true;
			synchronized (HueDrawables.class) {
				result = cache.get(icon_id);
			}
			if (result != null)
				return result;

			// search in cache
			IconCache iconCache = new IconCache(context);
			result = iconCache.loadIcon("hue." + icon_id);
			iconCache.close2();
			if (result != null)
				return result;
		}

		float[] hsv = new float[3];

		Color.colorToHSV(color, hsv);

		// create drawable
		result = tintDrawable(context, IconDrawables.loadDrawable(context, icon_id), color, null);

		// The icon is saved under the same "hue.<id>" key that the lookup above reads.
		if (storeIcon) {
			// save to icon cache
			IconCache iconCache = new IconCache(context);
			iconCache.saveIcon("hue." + icon_id, result, result.getIntrinsicWidth(), result.getIntrinsicHeight());
			iconCache.close2();
			synchronized (HueDrawables.class) {
				cache.put(icon_id, result);
			}
		}

		return result;
	}

	/**
	 * Each pixel keeps its value and alpha, takes the target hue, and has its saturation scaled by
	 * the target saturation. For example, a target saturation of 0.5 turns a pixel saturation of
	 * 0.8 into 0.4. If the task is cancelled, the untouched input bitmap is returned.
	 */
	public static Bitmap applyHue(Bitmap bm, float modifiedHue, float modifiedSaturation, BackgroundTask currentTask) {
		int W = bm.getWidth();
		int H = bm.getHeight();
		int[] pixels = new int[W * H];
		float[] hsv = new float[3];
		// pull pixels from input
		bm.getPixels(pixels, 0, W, 0, 0, W, H);

		for (int i = 0; i < pixels.length; i++) {
			int color = pixels[i];
			int A = color >> 24;
			if (A == 0)
				continue;

			if (currentTask!=null && currentTask.isCancelled()) {
				return bm;
			}
			Color.colorToHSV(color, hsv);

			hsv[0] = modifiedHue;
			hsv[1] *= modifiedSaturation;
			pixels[i] = Color.HSVToColor(A, hsv);
		}
		// now redraw coloured pixels to result
		return Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
	}
}
