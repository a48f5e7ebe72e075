/*
 * Wraps one Android SharedPreferences file for game saves: a constructor opens the file and a
 * single Editor, the typed updateData overloads stage values on that Editor, writeDataToFile
 * commits them, and the getData overloads read stored values or return the given default.
 */
package com.xm.ddz.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveManager {
    public SharedPreferences gameStoreData;// 存储游戏数据
    public SharedPreferences.Editor editor;
    public String PREFS_NAME = "XMSaveFile1";

    /**
     * 使用PREFS_NAME存档，在内部新建一个文件，名字是PREFS_NAME，如果已存在则 读取文件进行覆盖操作
     *
     * @param active
     */
    public SaveManager(Context active) {
        gameStoreData = active.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = gameStoreData.edit();
    }

    // 使用自定义存档
    public SaveManager(Context active, String mName) {
        // The field initializer runs first, so this overwrites the default name before the file is
        // opened.
        PREFS_NAME = mName;
        gameStoreData = active.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = gameStoreData.edit();
    }

    /**
     * Reads see only committed values, not changes still staged on the editor.
     */
    public float getData(String mName, float mDef) {
        return gameStoreData.getFloat(mName, mDef);
    }

    /**
     * The overload is chosen by the value's type, so reading a key back with a getter for a
     * different type throws ClassCastException.
     */
    public void updateData(String mName, float mValue) {
        editor.putFloat(mName, mValue);
    }

    public int getData(String mName, int mDef) {
        return gameStoreData.getInt(mName, mDef);
    }

    public void updateData(String mName, int mValue) {
        editor.putInt(mName, mValue);
    }

    public long getData(String mName, long mDef) {
        return gameStoreData.getLong(mName, mDef);
    }

    public void updateData(String mName, long mValue) {
        editor.putLong(mName, mValue);
    }

    public String getData(String mName, String mDef) {
        return gameStoreData.getString(mName, mDef);
    }

    public void updateData(String mName, String mValue) {
        editor.putString(mName, mValue);
    }

    /**
     * commit writes synchronously on the calling thread, and its success flag is dropped here.
     */
    public void writeDataToFile() {
        editor.commit();
    }
}
