/*
 * Wraps one private SharedPreferences file, reading stored values of any type and writing integers
 * or booleans.
 */
package com.sydavex.iaaixzai.nagnpui.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // 没有存过时返回默认值，存过的值与默认值同类型
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, T def) {
        // getAll() returns the stored object whatever its type. The unchecked cast only fails
        // where the caller uses the result as T, for example a stored Integer read with a Boolean
        // default.
        Object value = sp.getAll().get(key);
        return value != null ? (T) value : def;
    }

    public void putValue(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // Any value that is not an Integer is cast to Boolean, so other types throw
        // ClassCastException. apply writes asynchronously.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putBoolean(key, (Boolean) value);
        }
        editor.apply();
    }
}
