/*
 * Keeps decoded bitmaps in an in-memory LruCache keyed by URL, with its capacity set by Builder as
 * a fraction of the heap limit. Both the capacity and each entry's size are counted in kilobytes.
 */
package drive;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of the images of one screen, sized as a share of the app's memory.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> memory;

    private ImageCache(Builder builder) {
        // For example, a 256 MB heap limit is 262144 KB, so 0.1 gives 26214 KB. The floor is 1024
        // KB.
        int kb = Math.round(builder.memoryPercent * Runtime.getRuntime().maxMemory() / 1024);
        memory = new LruCache<String, Bitmap>(Math.max(kb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counting entries in KB keeps them in the same unit as the capacity.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap get(String url) {
        return memory.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        memory.put(url, bitmap);
    }

    public static class Builder {
        final String name;
        float memoryPercent = 0.1f;

        public Builder(Context context, String name) {
            this.name = name;
        }

        public void setMemoryPercent(float percent) {
            memoryPercent = percent;
        }

        public ImageCache build() {
            return new ImageCache(this);
        }
    }
}
