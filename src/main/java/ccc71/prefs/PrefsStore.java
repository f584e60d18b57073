/*
 * Wraps the default SharedPreferences of the given context and forwards each SharedPreferences
 * call to it unchanged, so reads, edits and change listeners all act on that one store. values
 * presents the same store as a read-only map of strings, built on demand from getAll(), and cache
 * is a second reference to that same map object.
 */
package ccc71.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The app's preferences: the default shared preferences, which the settings screens also write.
 * values (also named cache) shows the current content with every value as a string.
 */
@SuppressWarnings("deprecation")
public class PrefsStore implements SharedPreferences {
    /**
     * Obtained once in the constructor; the forwarding methods and the values map both read
     * through this reference.
     */
    public final SharedPreferences prefs;

    /**
     * Only get, containsKey and entrySet are overridden. put and remove keep AbstractMap's
     * behaviour and throw UnsupportedOperationException, so writes must go through edit(). size,
     * isEmpty and the other views are derived from entrySet().
     */
    public final Map<String, String> values = new AbstractMap<String, String>() {
        @Override
        public String get(Object key) {
            // Reads a fresh getAll() on every call, so it reflects the latest commits. A stored
            // int 3 gives "3", a boolean false gives "false", and a string set gives its
            // toString(). A missing key gives null.
            Object value = prefs.getAll().get(key);
            return value == null ? null : String.valueOf(value);
        }

        @Override
        public boolean containsKey(Object key) {
            // The key is cast to String, so a key of any other type throws ClassCastException.
            return prefs.contains((String) key);
        }

        @Override
        public Set<Entry<String, String>> entrySet() {
            // A snapshot is taken once for each entrySet() call; that set and its iterators see
            // this snapshot and not later edits.
            final Map<String, ?> all = prefs.getAll();
            return new AbstractSet<Entry<String, String>>() {
                @Override
                public Iterator<Entry<String, String>> iterator() {
                    final Iterator<? extends Entry<String, ?>> it = all.entrySet().iterator();
                    // remove() is not overridden, so removing through this iterator throws
                    // UnsupportedOperationException.
                    return new Iterator<Entry<String, String>>() {
                        @Override
                        public boolean hasNext() {
                            return it.hasNext();
                        }

                        @Override
                        public Entry<String, String> next() {
                            Entry<String, ?> e = it.next();
                            // Entries are immutable, so setValue() throws; null values stay null
                            // rather than becoming "null".
                            return new SimpleImmutableEntry<>(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
                        }
                    };
                }

                @Override
                public int size() {
                    return all.size();
                }
            };
        }
    };
    /**
     * This is the same object as values, not a copy.
     */
    public final Map<String, String> cache = values;

    public PrefsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return prefs.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return prefs.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public Editor edit() {
        return prefs.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
