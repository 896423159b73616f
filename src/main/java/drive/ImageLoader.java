/*
 * Sets an ImageView from a URL. On a cache hit the bitmap is set at once. Otherwise the
 * placeholder is shown, and an AsyncTask on the thread pool waits while loading is paused, then
 * downloads, decodes and scales the image. Back on the main thread it caches the bitmap and sets
 * it only if the view is still tagged with the same URL. setPaused and the background wait share
 * pauseLock.
 */
package drive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from the web into image views in the background, scaled to a square of the
 * given size (dp), showing a placeholder meanwhile. Loading can be paused, e.g. during a fling.
 */
public class ImageLoader {
    private final Context context;
    private final int sizePx;
    private int placeholder;
    private ImageCache cache;
    private boolean paused;
    /**
     * Guards paused; background tasks wait on this monitor until setPaused(false) wakes them.
     */
    private final Object pauseLock = new Object();

    public ImageLoader(Context context, int sizeDp) {
        this.context = context;
        // For example, 48 dp at density 2 gives 96 px.
        this.sizePx = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
    }

    public void setPlaceholder(int resId) {
        placeholder = resId;
    }

    /**
     * Replaces the cache with a new one built from the builder. Until this is called, nothing is
     * cached.
     */
    public void setImageCache(FragmentManager fragmentManager, ImageCache.Builder builder) {
        cache = builder.build();
    }

    public void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            // notifyAll wakes every waiting task, not just one.
            if (!paused) pauseLock.notifyAll();
        }
    }

    public void loadImage(final String url, final ImageView view) {
        Bitmap cached = cache == null || url == null ? null : cache.get(url);
        // The tag is set before any return, so an earlier load still pending for a reused view
        // finds a different tag and does not overwrite it.
        view.setTag(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (placeholder != 0) view.setImageResource(placeholder);
        if (url == null) return;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... v) {
                synchronized (pauseLock) {
                    // The while loop checks paused again after each wake-up.
                    while (paused) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupted wait yields null, and onPostExecute then leaves the
                            // placeholder in place.
                            return null;
                        }
                    }
                }
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap b = BitmapFactory.decodeStream(in);
                    // The image is scaled to a sizePx square whatever its aspect ratio.
                    return b == null ? null : Bitmap.createScaledBitmap(b, sizePx, sizePx, true);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) return;
                if (cache != null) cache.put(url, bitmap);
                if (url.equals(view.getTag())) view.setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
