/*
 * Wraps one MMKV store, chosen by name, behind a SharedPreferences-like API whose typed getters
 * and setters pass straight through to the store. Construction moves the contents of the
 * same-named SharedPreferences file into the store once. A flag key kept inside the store itself
 * marks that the move is done.
 */
package prilaren.com.pack.utils.mmkv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.Set;

import prilaren.com.pack.App;

public class MmkvPrefs {

    private MMKV kv;
    MmkvPrefs(String name) {
        kv = MMKV.mmkvWithID(name);
        // One-time migration of the old SharedPreferences file into MMKV
        if (!kv.getBoolean("importedFromSP", false)) {
            // App.appContext must already be set when the first MmkvPrefs for a name is built,
            // since the migration reads the old file through it.
            SharedPreferences oldPrefs = App.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            kv.importFromSharedPreferences(oldPrefs);
            // The flag is written last, so if construction stops before it, the next construction
            // repeats the import from whatever the old file then holds.
            oldPrefs.edit().clear().apply();
            kv.putBoolean("importedFromSP", true);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return kv.getBoolean(key, defValue);
    }

    /**
     * Writes made through the returned editor go to the MMKV store, not to the old
     * SharedPreferences file.
     */
    public SharedPreferences.Editor edit() {
        return kv.edit();
    }

    public int getInt(String key, int defValue) {
        return kv.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return kv.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return kv.getString(key, defValue);
    }

    @SuppressLint("NewApi")
    public Set<String> getStringSet(String key, Set<String> defValues){
        return kv.getStringSet(key, defValues);
    }

    public void putBoolean(String key, boolean value) {
        kv.putBoolean(key, value);
    }

    /**
     * value is boxed, so passing null throws NullPointerException when it is unboxed.
     */
    public void putInt(String key, Integer value) {
        kv.putInt(key, value);
    }

    public void putLong(String key, long value) {
        kv.putLong(key, value);
    }

    public void putString(String key, String value) {
        kv.putString(key, value);
    }
}
