// Stand-in for the host platform's cache (oracle.iam.platform.utils.cache.Cache).
package oracle.iam.platform.utils.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The platform's one cache, held in memory: each entry has a key, a category and an optional
 * group, and can be flushed by key, group, category or all at once. As the host's cache, it keeps a
 * value that can be serialized in its serialized form, so each caller gets a copy of his own.
 */
public class Cache {

    /** The categories that hold entries (or held them) since the start. */
    public static final List<String> categoriesList = Collections.synchronizedList(new ArrayList<String>());

    private static final Cache INSTANCE = new Cache();

    /** What is known of a category. */
    public static class CacheInfo {
        public boolean cacheEnabled = true;
    }

    private static final class Entry {
        final Object value;
        final byte[] serialized;
        final String category;
        final String group;

        Entry(Object value, byte[] serialized, String category, String group) {
            this.value = value;
            this.serialized = serialized;
            this.category = category;
            this.group = group;
        }
    }

    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    public static Cache getInstance() {
        return INSTANCE;
    }

    public synchronized Object getFromCache(String key) {
        Entry e = entries.get(key);
        if (e == null || e.serialized == null) {
            return e == null ? null : e.value;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(e.serialized)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    try {
                        return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
                    } catch (ClassNotFoundException ex) {
                        return super.resolveClass(desc);
                    }
                }
            };
            return in.readObject();
        } catch (Exception ex) {
            // a value that can't be read back from its serialized form is handed on as it was kept
            return e.value;
        }
    }

    public void putInCache(String key, Object value, String category) {
        putInCache(key, value, category, null);
    }

    /** The stand-in keeps no time to live: the entry stays until it is flushed. */
    public void putInCache(String key, Object value, String category, int timeToLive) {
        putInCache(key, value, category, (String) null);
    }

    public synchronized void putInCache(String key, Object value, String category, String group) {
        byte[] serialized = null;
        if (value instanceof Serializable) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                serialized = bytes.toByteArray();
            } catch (IOException ex) {
                // a value that holds what can't be serialized is kept as it is
            }
        }
        entries.put(key, new Entry(value, serialized, category, group));
        if (category != null && !categoriesList.contains(category)) {
            categoriesList.add(category);
        }
    }

    public synchronized void flushEntry(String key) {
        entries.remove(key);
    }

    public synchronized void flushGroup(String group) {
        for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();) {
            if (group != null && group.equals(it.next().group)) {
                it.remove();
            }
        }
    }

    public synchronized void flushCategory(String category) {
        for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();) {
            if (category != null && category.equals(it.next().category)) {
                it.remove();
            }
        }
    }

    public synchronized void flushAll() {
        entries.clear();
    }

    public CacheInfo getCacheInfo(String category) {
        return new CacheInfo();
    }
}
