// Stand-in for com.thortech.xl.cache.CacheUtil, from the legacy operations API (no registry serves it).
package com.thortech.xl.cache;

import com.thortech.xl.dataaccess.tcDataProvider;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcDataSet;

import java.util.HashMap;
import java.util.Map;

/** The server's object cache: objects by key within named categories, kept in memory. */
public class CacheUtil {

    private static final Map<String, Map<String, Object>> CATEGORIES = new HashMap<String, Map<String, Object>>();

    private static synchronized Map<String, Object> category(String category) {
        Map<String, Object> objects = CATEGORIES.get(category);
        if (objects == null) {
            objects = new HashMap<String, Object>();
            CATEGORIES.put(category, objects);
        }
        return objects;
    }

    public static Object getCachedObject(String key, String category) {
        Map<String, Object> objects = category(category);
        synchronized (objects) {
            return objects.get(key);
        }
    }

    public static void putObjectIntoCache(String key, Object object, String category) {
        Map<String, Object> objects = category(category);
        synchronized (objects) {
            objects.put(key, object);
        }
    }

    public static void removeObjectFromCache(String key, String category) {
        Map<String, Object> objects = category(category);
        synchronized (objects) {
            objects.remove(key);
        }
    }

    public static synchronized void purgeCategory(String category) {
        CATEGORIES.remove(category);
    }

    /** The rows of a query, run once and then kept in the cache under the key given. */
    public static tcDataSet getSetCachedQuery(tcDataProvider database, String key, String query, String category)
        throws tcDataSetException {
        tcDataSet dataSet = (tcDataSet) getCachedObject(key, category);
        if (dataSet == null) {
            dataSet = new tcDataSet();
            dataSet.setQuery(database, query);
            dataSet.executeQuery();
            putObjectIntoCache(key, dataSet, category);
        }
        return dataSet;
    }
}
