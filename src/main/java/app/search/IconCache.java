package app.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import ccc71.db.SharedDatabase;
import ccc71.graphics.BitmapUtils;
import ccc71.ui.IconDrawables;
import app.task.WorkerThread2;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Stores icons in the visuals database and loads them back as drawables.
 */
public class IconCache extends SharedDatabase {
    public final HashMap<String, BitmapDrawable> icons = new HashMap<>();

    public IconCache(Context context) {
        super(context, new VisualsSchema());
    }

    public static Context contextOf(IconCache cache) {
        return cache.appContext;
    }

    /**
     * Recycling runs on a worker thread so the caller is not blocked. The shared default activity
     * icon is never recycled, because other views may still draw it.
     */
    public final void recycleAll() {
        HashMap<String, BitmapDrawable> copy;
        synchronized (icons) {
            // The map is copied and cleared under the lock. New icons can then be added to `icons`
            // while the old ones are still being recycled.
            copy = new HashMap<>(icons);
            icons.clear();
        }
        if (copy.size() != 0) {
            new WorkerThread2(Thread.MIN_PRIORITY, copy) {
                @Override
                public void work() {
                    HashMap<String, BitmapDrawable> data = (HashMap<String, BitmapDrawable>) this.data;
                    if (data.size() != 0) {
                        for (BitmapDrawable drawable : data.values()) {
                            if (drawable != null) {
                                // The callback is detached from views before the bitmap is
                                // recycled, so no view redraws a recycled bitmap.
                                drawable.setCallback(null);
                                Bitmap bmp = drawable.getBitmap();
                                if (bmp != null) {
                                    Context context = contextOf(IconCache.this);
                                    if (!bmp.isRecycled() && !isDefaultBitmap(context, bmp)) {
                                        bmp.recycle();
                                    }
                                }
                            }
                        }
                        data.clear();
                    }
                    System.gc();
                }
            };
        }
    }

    @Override
    public void close2() {
        super.close2();
        // Icons are released only when getLockCount() reports zero, meaning no other holder of
        // this database remains.
        if (getLockCount() == 0) {
            recycleAll();
        }
    }

    /**
     * check if this is default icon
     *
     * @param context - application context
     * @param bmp     - bitmap to check
     * @return true if bmp is a default icon, false if not
     */
    private static boolean isDefaultBitmap(Context context, Bitmap bmp) {
        // The default icon is fetched once and kept in a static field. The check compares bitmap
        // identity, not pixels.
        if (IconDrawables.cachedDrawable == null) {
            IconDrawables.cachedDrawable = context.getPackageManager().getDefaultActivityIcon();
        }
        Drawable drawable = IconDrawables.cachedDrawable;
        return (drawable instanceof BitmapDrawable && bmp == ((BitmapDrawable) drawable).getBitmap());
    }

    /**
     * @param id name the icon was stored under
     * @return drawable if icon was found in database, null otherwise
     */
    public BitmapDrawable loadIcon(String id) {
        Cursor cursor = null;
        try {
            // Because name is the primary key, at most one row matches. String.valueOf turns a
            // null id into the text "null".
            cursor = getDatabase().query("bitmaps", new String[]{"icon"}, "name = ?"
                    , new String[]{String.valueOf(id)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] b = cursor.getBlob(cursor.getColumnIndex("icon"));
                Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                return new BitmapDrawable(appContext.getResources(), bitmap);
            }
        } catch (Exception ex) {
            Log.e("3c.ui.utils", "Failed loading package drawable " + id, ex);
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Exception ex) { // NOSONAR
                // ignore
            }
        }
        // Returns null when no row exists or when any step throws.
        return null;
    }

    /**
     * save icon to be accessible by name
     *
     * @param pkg       name to store the icon under
     * @param drawable  icon to store
     * @param newWidth  required width
     * @param newHeight required height
     */
    public void saveIcon(String pkg, Drawable drawable, int newWidth, int newHeight) {
        try {
            // source drawable is BitmapDrawable, so use directly it's bitmap
            Bitmap origin;
            // A BitmapDrawable's own bitmap is used as is. Any other drawable is drawn onto a new
            // newWidth x newHeight ARGB_8888 bitmap.
            if (drawable instanceof BitmapDrawable) {
                origin = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // try to get bitmap from drawable
                Bitmap bmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                drawable.setBounds(0, 0, newWidth, newHeight);
                drawable.draw(canvas);
                origin = bmp;
            }

            // if we have bitmap - save it
            if (origin != null) {
                Bitmap bmp = BitmapUtils.scale(origin, newWidth, newHeight);
                if (bmp != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] b = baos.toByteArray();
                    ContentValues values = new ContentValues();
                    values.put("name", pkg);
                    values.put("icon", b);
                    // replace overwrites any earlier icon saved under the same name.
                    getDatabase().replace("bitmaps", null, values);
                    // scale may return origin itself. Only a separate scaled copy is recycled
                    // here.
                    if (bmp != origin) bmp.recycle();
                }
                // if we created bitmap - recycle it
                if (!(drawable instanceof BitmapDrawable)) {
                    origin.recycle();
                }
            }
        } catch (Exception ex) {
            Log.e("3c.ui.utils", "Failed to set icon to DB for " + pkg, ex);
        }
    }
}
