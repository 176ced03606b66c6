package com.cisco.infinitevideo.api;

import androidx.collection.LruCache;
import android.util.Log;

/**
 * this class is responsible for caching the category content.
 */
public class CategoryDataCache {

    private static final String TAG = CategoryDataCache.class.getSimpleName();
    private static final CategoryDataCache INSTANCE = new CategoryDataCache();

    /** flag indicating if we have already handled a low memory scenario */
    private boolean cacheResized = false;

    /** the cache keyed by category id */
    private LruCache<Integer, CategoryData> cache = new LruCache<Integer, CategoryData>(1024);

    public static CategoryDataCache getInstance() {
        return INSTANCE;
    }

    /**
     * This method inserts a new CategoryData item into the current cache with
     * the associated key
     * 
     * @param key
     * @param data
     * @return the previous value of the given key if there was one.
     */
    public CategoryData put(Integer key, CategoryData data) {
        // check for low memory before putting a new item
        if (!cacheResized) {
            checkLowMemory();
        }
        return cache.put(key, data);
    }

    /**
     * Return the CategoryData value of the associated key if it exists
     * 
     * @param key
     * @return If value is present in the cache return it, else return null
     */
    public CategoryData get(Integer key) {
        return cache.get(key);
    }

    /**
     * Purge the CategoryData item of the associated key if it exists
     * 
     * @param key
     */
    public void purge(Integer key) {
        cache.remove(key);
    }

    /**
     * Purge the entire cache.
     */
    public void purge() {
        cache.evictAll();
    }

    /**
     * check to see if current memory usage is greater than 70% of the max memory, if it is half the
     * cache size.
     */
    private void checkLowMemory() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long maxMemory = runtime.maxMemory();
        // Example: with maxMemory 256 MB, shrinking starts at 179.2 MB used. 400 entries become a
        // max size of 200; 0 or 1 entries become a max size of 1.
        if (usedMemory >= maxMemory * 0.7) {
            // Halves the current entry count rather than the configured maximum, evicting least
            // recently used entries down to the new size.
            cache.resize(Math.max(1, cache.size() / 2));
            cacheResized = true;
            Log.w(TAG, "low memory detected, reduced category data cache size to "
                    + cache.maxSize());
            System.gc();
        }
    }


    /**
     * this class stores the important components of a Category.
     */
    public static class CategoryData {

        private final ContentSet syscats;
        private final ContentSet subcats;
        private final ContentSet spotlights;
        private final ContentSet videos;

        public CategoryData(ContentSet syscats, ContentSet subcats, ContentSet spotlights,
                ContentSet videos) {
            this.syscats = syscats;
            this.subcats = subcats;
            this.spotlights = spotlights;
            this.videos = videos;
        }

        public ContentSet getSyscats() {
            return this.syscats;
        }

        public ContentSet getSubcats() {
            return this.subcats;
        }

        public ContentSet getSpotlights() {
            return this.spotlights;
        }

        public ContentSet getVideos() {
            return this.videos;
        }

    }
}
