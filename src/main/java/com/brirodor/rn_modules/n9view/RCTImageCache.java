/*
 * Keeps a process-wide map from string ids to drawable resource ids, each held through a weak
 * reference. Callers check contains before get, since get reads the map entry without a null
 * check; a reference that has been cleared counts as absent.
 */
package com.brirodor.rn_modules.n9view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RCTImageCache {
    private HashMap<String, WeakReference<Integer>> cache = new HashMap<>();
    private static volatile RCTImageCache instance;

    public static RCTImageCache getInstance() {
        // Double-checked locking on a volatile field, so the lock is taken only while the instance
        // is still null.
        if (instance == null) {
            synchronized (RCTImageCache.class) {
                if (instance == null) {
                    instance = new RCTImageCache();
                }
            }
        }
        return instance;
    }

    private RCTImageCache() {}

    public void put(@NonNull String id, @NonNull Integer resId) {
        cache.put(id, new WeakReference<>(resId));
    }

    @Nullable
    public Integer get(@NonNull String id) {
        // Requires an existing key; a missing key makes the map return null and the dereference
        // throws.
        return cache.get(id).get();
    }

    public void remove(@NonNull String id) {
        if(!cache.containsKey(id)) {
            return;
        }
        cache.remove(id);
    }

    /**
     * The key check guards get from a missing entry; a cleared reference also counts as absent.
     */
    public boolean contains(@NonNull String id) {
        return cache.containsKey(id) && get(id) != null;
    }
}
