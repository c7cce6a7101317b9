package com.velnenor.flix.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.LruCache;

import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;

/**
 * A class for simplifying caching of images.
 *
 */
public class BitmapCache {

    /**
     * A interface representing data for a Bitmap
     */
    public interface BitmapData {

        /**
         * Returns bitmap representing the image file.
         *
         * @return The Bitmap object
         */
        Bitmap getBitmap();

        /**
         * Called when {@link BitmapCache} needs to know how many bytes the bitmap uses.
         * See {@link DefaultBitmapData#onCalculateByteSize()}
         *
         * @return The number of bytes used to represent this bitmap.
         */
        int onCalculateByteSize();
    }

    public static class DefaultBitmapData implements BitmapData {

        private Bitmap mBitmap;

        public DefaultBitmapData(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * Callback saying that it needs to know how large this Bitmap
         * is in bytes. This is called by the cache when entries are added
         * or removed. Therefore one needs to be careful with what
         * the implementation is doing in here as it may slow the cache down.
         *
         * @return The number of bytes used to represent this bitmap.
         */
        public int onCalculateByteSize() {
            Bitmap bitmap = getBitmap();
            // From API 19, getAllocationByteCount includes reused or oversized buffers. Older
            // versions fall back to rowBytes times height, for example 400 * 100 = 40000 bytes.
            if (Build.VERSION.SDK_INT >= 19) {
                return bitmap.getAllocationByteCount();
            }
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

    }

    /**
     * Cache of bitmap data by key.
     */
    private LruCache<Object, BitmapData> mCache;

    /**
     * Set only during clear(), so a deliberate full eviction does not raise eviction warnings.
     */
    private boolean mClearing;

    /**
     * Constructs an instance of the BitmapCache using a percentage of available memory
     *
     * @param percentUsedMemory A value between 0 and 1
     */
    public BitmapCache(float percentUsedMemory) {
        // Percent is applied to the bytes in Runtime.maxMemory and then converted to KB. For
        // example, 0.25 of 64 MiB gives 16777216 bytes, which is 16384 KB.
        this(calculateMaxSize(percentUsedMemory) / 1024);
    }

    /**
     * Constructs an instance of the BitmapCache using kilobytes
     *
     * @param usedMemoryKb The maximum size of the cache measured in kilobytes
     */
    public BitmapCache(int usedMemoryKb) {
        // The LruCache capacity is in bytes, matching sizeOf. Multiplying by 1024 overflows int
        // for arguments above about 2 GB in KB.
        mCache = new LruCache<Object, BitmapData>(usedMemoryKb * 1024) {
            @Override
            protected int sizeOf(Object key, BitmapData value) {
                // Called on every put and remove; the size must stay the same while the entry is
                // cached, or LruCache's bookkeeping breaks.
                return value.onCalculateByteSize();
            }

            @Override
            protected void entryRemoved(boolean evicted, Object key, BitmapData oldValue,
                    BitmapData newValue) {
                // Only real LRU evictions are reported, not replacements, explicit removes or
                // clear().
                if (FlixConfiguration.sDebugEnabled && evicted && !mClearing) {
                    FlixUsageWarnings.PerformanceWarnings
                            .evictedFromBitmapCache(BitmapCache.this, oldValue.getBitmap());
                }
            }
        };

    }

    /**
     * Decodes a bitmap from a resource id and handles loading it and caching it.
     * This only works with int keys, meaning anonymous resources like images in a zip file
     * cannot be handled with this method.
     *
     * @param res A resources object
     * @param id  A resource id
     * @return A Bitmap. Can be null.
     */
    public final Bitmap load(Resources res, int id) {
        return load(res, id, null);
    }

    /**
     * Decodes a bitmap from a resource id and handles loading it and caching it.
     * This only works with int keys, meaning anonymous resources like images in a zip file
     * cannot be handled with this method.
     *
     * @param res     A resources object
     * @param id      A resource id
     * @param options A Bitmap options object
     * @return A Bitmap. Can be null.
     */
    public final Bitmap load(Resources res, int id, BitmapFactory.Options options) {
        Bitmap bitmap = get(id);
        if (bitmap == null) {
            bitmap = decodeResource(res, id, options);
            // A null decode result is not put, so the next load decodes again.
            if (bitmap != null) {
                put(id, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Gets the Bitmap of an object where the key is an int. This is useful in case of resources.
     * Must not be mixed with other methods using other object types than int.
     *
     * @param key 	the key for the object
     * @return		a Bitmap or null in case of non-existing
     */
    public final Bitmap get(int key) {
        // Boxed Integer keys never equal keys of other types with the same numeric value, such as
        // a Long, which is why mixing key types is warned against.
        return get(Integer.valueOf(key));
    }

    /**
     * Gets the Bitmap of an object with the specified key. Can be mixed with other methods types
     * of objects.
     *
     * @param key 	the key for the object
     * @return		a Bitmap or null in case of non-existing
     */
    public final Bitmap get(Object key) {
        BitmapData data = getData(key);
        return (data != null) ? data.getBitmap() : null;
    }

    /**
     * Gets the BitmapData of an object where the key is an int. This is useful in case of resources.
     * Must not be mixed with other methods types of objects than int.
     *
     * @param key 	the key for the object
     * @return		a BitmapData or null in case of non-existing
     */
    public final BitmapData getData(int key) {
        return getData(Integer.valueOf(key));
    }

    /**
     * Gets the BitmapData of an object with the specified key. Can be mixed with other methods types
     * of objects.
     *
     * @param key 	the key for the object
     * @return		a BitmapData or null in case of non-existing
     */
    public final BitmapData getData(Object key) {
        return mCache.get(key);
    }

    /**
     * Stores an object with an int key.
     *
     * @param key 	    the key for the object
     * @param object	the object to store
     */
    public final void put(int key, Bitmap object) {
        put(Integer.valueOf(key), object);
    }

    /**
     * Stores an object with the specified key
     *
     * @param key 	    the key for the object
     * @param object	the object to store
     */
    public final void put(Object key, Bitmap object) {
        putData(key, new DefaultBitmapData(object));
    }

    /**
     * Stores an object with an int key.
     *
     * @param key 	    the key for the object
     * @param object	the object to store
     */
    public final void putData(int key, BitmapData object) {
        putData(Integer.valueOf(key), object);
    }

    /**
     * Stores an object with the specified key
     *
     * @param key 	    the key for the object
     * @param object	the object to store
     */
    public final void putData(Object key, BitmapData object) {
        mCache.put(key, object);
    }

    /**
     * Stores an object with an int key if it is not already contained in the cache.
     * Must not be mixed with other methods types of objects than int.
     *
     * @param key 	    the key for the object
     * @param value		the object to cache
     */
    public final boolean putIfAbsent(int key, Bitmap value) {
        return putIfAbsent(Integer.valueOf(key), value);
    }

    /**
     * Stores an object with the specified key if it is not already contained in the cache.
     * Can be mixed with other methods types of objects.
     *
     * @param key 	    the key for the object
     * @param value		the object to cache
     */
    public final boolean putIfAbsent(Object key, Bitmap value) {
        return putDataIfAbsent(key, new DefaultBitmapData(value));
    }

    /**
     * Stores an object with an int key if it is not already contained in the cache.
     * Must not be mixed with other methods types of objects than int.
     *
     * @param key 	    the key for the object
     * @param value		the object to cache
     */
    public final boolean putDataIfAbsent(int key, BitmapData value) {
        return putDataIfAbsent(Integer.valueOf(key), value);
    }

    /**
     * Stores an object with the specified key if it is not already contained in the cache.
     * Can be mixed with other methods types of objects.
     *
     * @param key 	    the key for the object
     * @param value		the object to cache
     */
    public final boolean putDataIfAbsent(Object key, BitmapData value) {
        boolean objectPut = false;
        // contains counts an entry as present only when get returns non-null, and that get also
        // counts as a hit or miss and refreshes LRU order. The check and put are not atomic
        // together.
        if (!contains(key)) {
            putData(key, value);
            objectPut = true;
        }
        return objectPut;
    }

    /**
     * Replaces an object with an int key and returns the old one
     * Must not be mixed with other methods types of objects than int.
     *
     * @param key 	    the key for the object
     * @param object	the new object
     * @return the memorized object
     */
    public final Bitmap replace(int key, Bitmap object) {
        return replace(Integer.valueOf(key), object);
    }

    /**
     * Replaces an object with the specified key and returns the old one
     * Can be mixed with other methods types of objects.
     *
     * @param key 	    the key for the object
     * @param object	the new object
     * @return the memorized object
     */
    public final Bitmap replace(Object key, Bitmap object) {
        BitmapData oldData = replaceData(key, new DefaultBitmapData(object));
        return (oldData != null) ? oldData.getBitmap() : null;
    }

    /**
     * Replaces an object with an int key and returns the old one
     * Must not be mixed with other methods types of objects than int.
     *
     * @param key 	    the key for the object
     * @param object	the new object
     * @return the memorized object
     */
    public final BitmapData replaceData(int key, BitmapData object) {
        return replaceData(Integer.valueOf(key), object);
    }

    /**
     * Replaces an object with the specified key and returns the old one
     * Can be mixed with other methods types of objects.
     *
     * @param key 	    the key for the object
     * @param object	the new object
     * @return the memorized object
     */
    public final BitmapData replaceData(Object key, BitmapData object) {
        // LruCache.put returns the previous value or null; entryRemoved runs with evicted false
        // for the old entry.
        return mCache.put(key, object);
    }

    /**
     * Removes an entry with an int key.
     * Must not be mixed with other methods types of objects than int.
     *
     * @param key 	    the key for the object
     * @return the removed memorized object
     */
    public final Bitmap remove(int key) {
        return remove(Integer.valueOf(key));
    }

    /**
     * Removes an entry with the specified key.
     * Can be mixed with other methods types of objects.
     *
     * @param key 	    the key for the object
     * @return the removed memorized object
     */
    public final Bitmap remove(Object key) {
        BitmapData oldData = removeData(key);
        return (oldData != null) ? oldData.getBitmap() : null;
    }

    /**
     * Removes an entry with an int key.
     * Must not be mixed with other methods types of objects than int.
     *
     * @param key 	    the key for the object
     * @return the removed memorized object
     */
    public final BitmapData removeData(int key) {
        return removeData(Integer.valueOf(key));
    }

    /**
     * Removes an entry with the specified key.
     * Can be mixed with other methods types of objects.
     *
     * @param key 	    the key for the object
     * @return the removed memorized object
     */
    public final BitmapData removeData(Object key) {
        return mCache.remove(key);
    }

    /**
     * Checks if an object with an int key is contained in the cache.
     * Must not be mixed with other methods types of objects than int.
     *
     * @param key the key for the object
     */
    public final boolean contains(int key) {
        return contains(Integer.valueOf(key));
    }

    /**
     * Checks if an object with an specified key is contained in the cache.
     * Can be mixed with other methods types of objects.
     *
     * @param key the key for the object
     */
    public final boolean contains(Object key) {
        return mCache.get(key) != null;
    }

    /**
     * Clears entries in the cache until it reaches a specified size.
     */
    public void trim(int maxSize) {
        // maxSize is in bytes, the same unit as sizeOf. Entries evicted here do raise debug
        // warnings, unlike clear().
        mCache.trimToSize(maxSize);
    }

    /**
     * Clears all entries in the cache.
     */
    public final void clear() {
        mClearing = true;
        // The flag must be reset after evictAll, because later evictions should warn again. An
        // exception thrown inside evictAll would leave it set.
        mCache.evictAll();
        mClearing = false;
    }

    /**
     * Calculates the current memory size of the cache.
     *
     * @return the total size in bytes of all objects stored in the cache.
     */
    public final int size() {
        return mCache.size();
    }

    /**
     * Gets the total maximum size of the cache.
     *
     * @return the maximum size of the cache.
     */
    public final int maxSize() {
        return mCache.maxSize();
    }

    /**
     * Gets hit count of cache.
     *
     * @return Number of cache hits so far
     */
    public int hitCount() {
        return mCache.hitCount();
    }

    /**
     * Gets miss count of cache.
     *
     * @return Number of cache misses so far
     */
    public int missCount() {
        return mCache.missCount();
    }

    /**
     * Gets eviction count of cache.
     *
     * @return Number of cache evictions so far
     */
    public int evictionCount() {
        return mCache.evictionCount();
    }

    /**
     * Internal method for get const maxMemory and return the size in bytes with the help of a percentage
     */
    protected static int calculateMaxSize(float percentUsedMemory) {
        final long maxMemory = Runtime.getRuntime().maxMemory();

        // The long-to-int cast overflows if the product exceeds Integer.MAX_VALUE; a percent
        // outside 0..1 is not checked.
        return (int)(maxMemory * percentUsedMemory);
    }

    /**
     * Decodes a bitmap from a resource. Can be overridden by subclasses.
     */
    protected Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(res, id, options);
    }
}
