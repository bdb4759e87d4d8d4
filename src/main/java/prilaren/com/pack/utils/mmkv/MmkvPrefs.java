package prilaren.com.pack.utils.mmkv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.Set;

import prilaren.com.pack.App;

public class MmkvPrefs {

    private MMKV kv;
    /**
     * The MMKV store uses the same ID as the old SharedPreferences file name, so the migration
     * reads from that file.
     */
    MmkvPrefs(String name) {
        kv = MMKV.mmkvWithID(name);
        // One-time migration of the old SharedPreferences file into MMKV
        if (!kv.getBoolean("importedFromSP", false)) {
            // The flag lives in the same store, so each name is imported at most once. Clearing
            // the old file afterwards leaves nothing stale to import again.
            SharedPreferences oldPrefs = App.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            kv.importFromSharedPreferences(oldPrefs);
            oldPrefs.edit().clear().apply();
            kv.putBoolean("importedFromSP", true);
        }
    }

    public boolean getBoolean(String s, boolean b) {
        return kv.getBoolean(s, b);
    }

    public SharedPreferences.Editor edit() {
        return kv.edit();
    }

    public int getInt(String s, int i) {
        return kv.getInt(s, i);
    }

    public long getLong(String s, long l) {
        return kv.getLong(s, l);
    }

    public String getString(String s, String s2) {
        return kv.getString(s, s2);
    }

    @SuppressLint("NewApi")
    public Set<String> getStringSet(String s, Set<String> set){
        return kv.getStringSet(s, set);
    }

    public void putBoolean(String s, boolean b) {
        kv.putBoolean(s, b);
    }

    /**
     * v is boxed, so passing null throws NullPointerException when it is unboxed.
     */
    public void putInt(String s, Integer v) {
        kv.putInt(s, v);
    }

    public void putLong(String s, long l) {
        kv.putLong(s, l);
    }

    public void putString(String s, String s2) {
        kv.putString(s, s2);
    }
}
