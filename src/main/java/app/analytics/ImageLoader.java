/*
 * Loads bitmaps for ImageViews from three sources: app assets, a JPEG disk cache and the network.
 * Asset bytes have a byte-pair swap undone on read and can be rescaled to a target width. The disk
 * cache lives under imageDir, with each file named by the MD5 of its URL. displayImage checks an
 * in-memory map first, then the disk cache, and only then downloads on a new thread, filling both
 * caches and posting the result to the UI thread. initCacheDir must run before any disk-cache or
 * drawable-saving call, because imageDir holds no directory until then.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
    /**
     * Written only by updateScreenMetrics; it stays 1 until that runs.
     */
    public static int screenWidth = 1;
    /**
     * Real screen width divided by 720, so a width of 1080 px gives 1.5; it stays 1.0 until
     * updateScreenMetrics runs.
     */
    public static float screenScale = 1.0f;

    private static String imageDir = "";
    /**
     * Keyed by the full URL and synchronized because the download thread in displayImage writes it
     * while other threads read it. No method here removes entries.
     */
    private static Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5 = 26.75, cast to 26.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns null on any failure, including a missing asset or bytes that do not decode. A width
     * of 0 or less, or one equal to the decoded width, keeps the original size.
     */
    public static Bitmap loadAssetBitmap(Context context, String file_name, int width) {
        try (InputStream is = context.getAssets().open(file_name)) {
            // The buffer is sized once from available(), which is taken as the whole asset length.
            int size = is.available();
            byte[] buffer = new byte[size];
            // One read may return less than available() promised, so reading goes on to the end.
            int read = 0;
            while (read < size) {
                int n = is.read(buffer, read, size - read);
                if (n <= 0) break;
                read += n;
            }
            // asset bytes are stored with every 998th byte pair swapped; a last lone byte has no pair
            for (int i = 0; i + 1 < buffer.length; i+=998) {
                byte swap = buffer[i];
                buffer[i] = buffer[i+1];
                buffer[i+1] = swap;
            }
            // If decoding yields null, the getWidth call below throws, and the catch turns that
            // into a null result.
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            if (width != bitmap.getWidth() && width > 0) {
                // Height follows the same ratio: a 400x300 bitmap asked for width 200 gets scale
                // 0.5 and becomes 200x150.
                float scale = width * 1.0f / bitmap.getWidth();
                int w = (int)(bitmap.getWidth() * scale);
                int h = (int)(bitmap.getHeight() * scale);
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
                // The unscaled source is freed once the scaled copy exists, so only newBitmap
                // stays in memory.
                bitmap.recycle();
                return newBitmap;
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * When a JPEG for this drawable ID is already on disk, its path is returned without rewriting,
     * so a changed drawable is not exported again under the same ID. Returns an empty string on
     * failure.
     */
    public static String saveDrawableToFile(Activity activity, int drawableId) {
        String path = imageDir + "/" + drawableId + ".jpg";
        final File file = new File(path);
        if (file.exists() == true) {
            return path;
        }

        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // The cast needs a bitmap-backed drawable; any other kind throws ClassCastException
            // and takes the failure path.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) activity.getResources().getDrawable(drawableId);
            Bitmap bitmap = bitmapDrawable.getBitmap();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            // A half-written file would be taken as done by the next call.
            file.delete();
            return "";
        }
    }

    /**
     * Reads the file that saveBitmapToCache wrote for the same URL; decodeFile returns null when
     * that file is absent or cannot be decoded.
     */
    public static Bitmap loadCachedBitmap(String url) {
        String md5 = SystemUtils.md5(url);
        return BitmapFactory.decodeFile(imageDir + "/" + md5 + ".jpg");
    }

    public static void updateScreenMetrics(Activity activity) {
        Point windowSize = new Point();
        DisplayMetrics windowMetrics = new DisplayMetrics();
        // getRealMetrics counts the full display including system bars, unlike the getMetrics call
        // in SystemUtils.init.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(windowMetrics);
        windowSize.x = windowMetrics.widthPixels;
        screenWidth = windowSize.x;
        screenScale = windowSize.x / 720.0f;
    }

    public static void initCacheDir(Application application) {
        imageDir = SystemUtils.getSavePath(application) + "Images";
        File cacheDir = new File(imageDir);
        // mkdir creates only the last directory level; getSavePath has already created the parent
        // with mkdirs.
        cacheDir.mkdir();
    }

    /**
     * Callable from any thread, because even cache hits are delivered through setImageOnUiThread.
     * Two calls for the same uncached URL each start their own download.
     */
    public static void displayImage(final Activity activity, final ImageView imageView, final String url) {
        Bitmap bitmap = bitmapCache.get(url);
        if (bitmap != null) {
            ImageLoader.setImageOnUiThread(activity, imageView, bitmap);
            return;
        }

        // A disk hit is copied into the memory map, so later calls skip decoding the file.
        bitmap = ImageLoader.loadCachedBitmap(url);
        if (bitmap != null) {
            bitmapCache.put(url, bitmap);
            ImageLoader.setImageOnUiThread(activity, imageView, bitmap);
            return;
        }

        (new Thread(new Runnable() {
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // The steps run in this order: memory map, then the view, then the disk file,
                    // so the view updates before the JPEG write finishes.
                    bitmapCache.put(url, bitmap);
                    ImageLoader.setImageOnUiThread(activity, imageView, bitmap);
                    saveBitmapToCache(url, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }

    /**
     * Overwrites any file already at the MD5-named path and runs on the download thread in
     * displayImage. Failures are printed and then dropped.
     */
    public static void saveBitmapToCache(String url, Bitmap bitmap) {
        String md5 = SystemUtils.md5(url);
        String path = imageDir + "/" + md5 + ".jpg";
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(Context context, ImageView imageView, String path) {
        // Passing width 0 loads the asset at its stored size.
        imageView.setImageBitmap(loadAssetBitmap(context, path, 0));
    }

    public static void loadScaledImage(Context context, ImageView imageView, String path, int width) {
        imageView.setImageBitmap(loadAssetBitmap(context, path, width));
    }

    public static void setVisible(View view, boolean visible) {
        // INVISIBLE keeps the view's layout space; this helper never uses GONE.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The set is posted to the UI thread; if the caller is already on it, runOnUiThread runs the
     * set at once.
     */
    public static void setImageOnUiThread(Activity activity, final ImageView imageView, final Bitmap bitmap) {
        activity.runOnUiThread(new Runnable() {
            public void run() { imageView.setImageBitmap(bitmap); }
        });
    }
}
