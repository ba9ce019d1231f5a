package com.fendevik.ef_android_framework.utilities;

import java.util.ArrayList;
import java.util.HashMap;

// EFDataCache is a simple in-memory cache of data with least-recently-used
// eviction. The storage methods are placeholders.

public class EFDataCache {
    /* Private Attributes */
    private int mCapacity;
    private String mStoragePath;
    private String mFullStoragePath;
    private HashMap<String,Object> mCache;
    private ArrayList<String> mKeys;
    
    /* Constructors */
    
    // Constructor. Defaults to 50 as capacity.
    public EFDataCache() {
        mCapacity = 50;
        this.initStorage();
    }
    
    public EFDataCache(int capacity) {
        mCapacity = capacity;
        this.initStorage();
    }
    
    public EFDataCache(int capacity, String storagePath) {
        mCapacity = capacity;
        mStoragePath = storagePath;
        this.initStorage();
    }
    
    /* Private Methods */
    
    // Sets up the in-memory storage.
    private void initStorage() {
        mKeys = new ArrayList<String>(mCapacity);
        mCache = new HashMap<String,Object>(mCapacity);
    }
    
    // Removes the oldest-used object from the cache.
    private void ejectOldest() {
        int count = mKeys.size();
        if (count > 0) {
            String  key = mKeys.get(0);
            mKeys.remove(0);
            mCache.remove(key);
        }
    }
    
    
    // Sets the object for the specified key in the in-memory cache.
    private void setObjectInMemoryForKey(Object object, String key) {
        if (!mCache.containsKey(key) && mCache.size() >= mCapacity) {
            this.ejectOldest();
        }
        // keep each key only once, as the most recently used
        mKeys.remove(key);
        mKeys.add(key);
        mCache.put(key, object);
    }
    
    // Placeholder for storing the object persistently; does nothing.
    // @param object Object to be cached.
    // @param key String identifier for this data object.
    private void setObjectInStorage(Object object, String key) {
    }
    
    /* Public Methods */
    
    // Sets the object for the specified key in the in-memory cache and in
    // storage.
    // @param object Object to be cached.
    // @param key String identifier for this data object.
    public void setObjectForKey(Object object, String key) {
        this.setObjectInMemoryForKey(object, key);
        this.setObjectInStorage(object, key);
    }
    
    // Retrieve an object from the in-memory cache.
    // @param key String identifier for an object.
    // @return Object or null if no object with that identifier exists in memory.
    private Object objectForKeyFromMemory(String key) {
        Object value;
        int index = mKeys.indexOf(key);
        
        if (index != -1) {
            mKeys.remove(index);
            mKeys.add(key);
            value = mCache.get(key);
        } else {
            value = null;
        }
        
        return value;
    }
    
    // Placeholder for retrieving an object from storage.
    //@param key String identifier for an object.
    //@return Always null.
    private Object objectForKeyFromStorage(String key) {
        return null;
    }
    
    // Retrieve an object from one of the caches. This method will first try to
    // retrieve the object from the in-memory cache. If that attempt fails, it will
    // try to retrieve it from storage.
    // @param key String identifier for an object.
    // @return Object or null if no object with that identifier exists in the cache.
    public Object objectForKey(String key) {
        Object object = this.objectForKeyFromMemory(key);
        if (object == null) {
            object = this.objectForKeyFromStorage(key);
            if (object != null) {
                this.setObjectInMemoryForKey(object, key);
            }
        }
        return object;
    }
    
     // @brief Triggers a flush of the entire cache.
    public void flush() {
        this.initStorage();
    }
}
