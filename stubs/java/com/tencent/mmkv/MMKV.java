/*
 * Stand-in for Tencent's MMKV key-value store (com.tencent:mmkv). The served MMKV needs its
 * native library, which can't load on the JVM. This keeps each store's keys and values in memory
 * and writes the whole store after every change to files/mmkv/<id> under the app's files dir,
 * from where the next mmkvWithID of the same id reads it back. Only what MmkvPrefs calls is here.
 */
package com.tencent.mmkv;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MMKV implements SharedPreferences.Editor {
    private static final Map<String, MMKV> stores = new HashMap<>();

    private final File file;
    private final HashMap<String, Object> values;

    private MMKV(File file, HashMap<String, Object> values) {
        this.file = file;
        this.values = values;
    }

    /**
     * Needs no prior MMKV.initialize call. The real mmkvWithID throws IllegalStateException
     * without one. The folder used here, files/mmkv, is the same root that initialize picks by
     * default.
     */
    public static synchronized MMKV mmkvWithID(String mmapID) {
        MMKV kv = stores.get(mmapID);
        if (kv == null) {
            File dir = new File(ActivityThread.currentApplication().getFilesDir(), "mmkv");
            File file = new File(dir, mmapID);
            kv = new MMKV(file, read(file));
            stores.put(mmapID, kv);
        }
        return kv;
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> read(File file) {
        if (!file.exists()) {
            return new HashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, Object>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unreadable MMKV file " + file, e);
        }
    }

    private void write() {
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("Can't create " + dir);
        }
        File temp = new File(dir, file.getName() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(values);
        } catch (IOException e) {
            throw new IllegalStateException("Can't write MMKV file " + file, e);
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Can't replace MMKV file " + file);
        }
    }

    private synchronized Object get(String key) {
        return values.get(key);
    }

    private synchronized MMKV put(String key, Object value) {
        values.put(key, value);
        write();
        return this;
    }

    /**
     * Copies every entry of the given preferences into this store; returns how many were copied.
     */
    public synchronized int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object value = entry.getValue();
            values.put(entry.getKey(), value instanceof Set ? new HashSet<>((Set<?>) value) : value);
        }
        write();
        return all.size();
    }

    public SharedPreferences.Editor edit() {
        return this;
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public int getInt(String key, int defValue) {
        Object value = get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public long getLong(String key, long defValue) {
        Object value = get(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    public String getString(String key, String defValue) {
        Object value = get(key);
        return value instanceof String ? (String) value : defValue;
    }

    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Object value = get(key);
        return value instanceof Set ? new HashSet<>((Set<String>) value) : defValues;
    }

    @Override
    public SharedPreferences.Editor putString(String key, String value) {
        return put(key, value);
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        return put(key, values == null ? null : new HashSet<>(values));
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        return put(key, value);
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        return put(key, value);
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        return put(key, value);
    }

    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        return put(key, value);
    }

    @Override
    public synchronized SharedPreferences.Editor remove(String key) {
        values.remove(key);
        write();
        return this;
    }

    @Override
    public synchronized SharedPreferences.Editor clear() {
        values.clear();
        write();
        return this;
    }

    /**
     * Every change is already written, as with MMKV, so there is nothing left to commit.
     */
    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public void apply() {
    }
}
