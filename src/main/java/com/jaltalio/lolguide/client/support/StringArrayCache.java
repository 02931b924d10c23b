package com.jaltalio.lolguide.client.support;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.WeakHashMap;

/**
 * Allows to search a string of a string array resource with its index and vice versa,
 * and stores the loaded string arrays in a cache that is cleared when the language changes.
 */
public class StringArrayCache {
    /**
     * Keys are boxed resource ids, and resource ids lie outside Integer's small-value cache. The
     * map holds the only reference to each key, so entries may vanish at any garbage collection
     * and are then reloaded from resources.
     */
    private static WeakHashMap cache = new WeakHashMap();
    private static String cachedLanguage = null;

    /**
     * Returns a shallow copy, so callers may modify the list without altering the cached one.
     */
    public static ArrayList getStringArray(Context ctx, int langResId) {
        return (ArrayList) loadStringArray(ctx, langResId).clone();
    }

    private static ArrayList loadStringArray(Context ctx, int langResId) {
        String language = ctx.getResources().getConfiguration().locale.getLanguage();
        // Drops every cached array when the device language differs from the one used for the last
        // load. On the very first call nothing is cleared.
        if (cachedLanguage != null && !cachedLanguage.equals(language)) {
            cache.clear();
        }
        ArrayList list = (ArrayList) cache.get(langResId);
        if (list == null) {
            list = new ArrayList();
            Collections.addAll(list, ctx.getResources().getStringArray(langResId));
            cache.put(langResId, list);
            cachedLanguage = language;
        }
        return list;
    }

    /**
     * Checks the language array and returns the index of the value.
     *
     * @param ctx Context to load the string resources.
     * @param langResId String array resource id.
     * @param value Value to find inside the language array.
     * @return Index of the value in the array.
     */
    public static int indexOfString(Context ctx, int langResId, String value) {
        // Returns -1 when the value is not in the array.
        return loadStringArray(ctx, langResId).indexOf(value);
    }

    /**
     * Checks the language array and returns value at the index.
     *
     * @param ctx Context to load the string resources.
     * @param langResId String array resource id.
     * @param index Index of the element.
     * @return Element at the index in the array.
     */
    public static String getStringAt(Context ctx, int langResId, int index) {
        // Throws IndexOutOfBoundsException for an index outside the array.
        return (String) loadStringArray(ctx, langResId).get(index);
    }

    /**
     * Checks the language arrays and finds the index of the value and returns
     * the value of corresponding language.
     *
     * @param ctx Context to load the string resources.
     * @param fromLangResId String array resource id to search the index.
     * @param toLangResId String array resource id to fetch the value of index.
     * @param value String to find its index.
     * @return Element at the index in the target array, or null if there is none.
     */
    public static String translateString(Context ctx, int fromLangResId, int toLangResId, String value) {
        // Both arrays must list entries in the same order. A value found at index 3 of the source
        // yields element 3 of the target. Null is returned when the value is absent or the target
        // is shorter.
        int index = indexOfString(ctx, fromLangResId, value);
        ArrayList list = loadStringArray(ctx, toLangResId);
        if (index >= 0 && index < list.size()) {
            return (String) list.get(index);
        } else {
            return null;  // Index out of bounds.
        }
    }
}
