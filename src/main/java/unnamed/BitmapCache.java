/*
 * Keeps bitmaps in one process-wide least-recently-used cache that is limited to an eighth of the
 * heap limit. Each entry is weighed in kilobytes. Removing an entry also recycles its bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
    private LruCache<String, Bitmap> cache;

    private static BitmapCache instance = new BitmapCache();

    private BitmapCache(){
        //内存总量
        int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
        // The budget is in KB to match sizeOf. For example, a 256 MB heap limit gives 262144 KB /
        // 8 = 32768 KB.
        int cacheSize = maxMemory/8;

        cache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value){
                return sizeInKb(key, value);
            }

            /**
             * get bitmap size
             * @param key               key for this bitmap
             * @param value             value of this pair
             * @return                  size(KB)
             */
            protected int sizeInKb(String key, Bitmap value){
                // Integer division truncates, so a bitmap under 1024 bytes weighs 0 against the
                // budget.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static BitmapCache getInstance(){
        return instance;
    }

    public Bitmap get(String key){
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap){
        // An existing entry wins: the new bitmap is dropped rather than replacing it.
        if(get(key) == null){
            cache.put(key, bitmap);
        }
    }

    public synchronized void remove(String key){
        if(key == null || cache == null){
            return;
        }

        Bitmap bitmap = cache.remove(key);

        if(bitmap != null){
            // Recycling frees the pixel memory, so any caller still holding this bitmap must not
            // draw it afterwards.
            bitmap.recycle();
        }
    }
}
