/*
 * Typed getters and setters over one private preferences file, keyed by string; each getter
 * returns the caller's default when the key is absent.
 */
package com.solnelin.internbird.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写帮助类，所有设置保存在同一个文件中，写入立即生效
 */
public class PreferenceHelper {
    private final SharedPreferences sp;

    public PreferenceHelper(Context context) {
        sp = context.getSharedPreferences("internbird", Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException rather than
     * returning the default.
     */
    public boolean getPreferenceBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setPreferenceBoolean(String key, boolean value) {
        // commit writes to disk synchronously on the calling thread and its success flag is
        // ignored; each setter opens its own editor, so setting several keys means several writes.
        sp.edit().putBoolean(key, value).commit();
    }

    public int getPreferenceInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setPreferenceInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public long getPreferenceLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void setPreferenceLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public String getPreferenceString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setPreferenceString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }
}
