package com.tencent.mmkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MMKVTest {

    @Test
    public void valuesAreKeptInAFileAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences old = context.getSharedPreferences("store", Context.MODE_PRIVATE);
        old.edit().putString("fromSp", "old").putInt("count", 3).apply();

        MMKV kv = MMKV.mmkvWithID("store");
        assertEquals(2, kv.importFromSharedPreferences(old));
        kv.putBoolean("flag", true);
        kv.putLong("time", 42L);
        kv.edit().putStringSet("tags", Set.of("a", "b")).apply();
        assertTrue(new File(context.getFilesDir(), "mmkv/store").isFile());

        // Forget the open stores, as a new process would, and read the file again.
        Field stores = MMKV.class.getDeclaredField("stores");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();

        MMKV again = MMKV.mmkvWithID("store");
        assertEquals("old", again.getString("fromSp", null));
        assertEquals(3, again.getInt("count", 0));
        assertTrue(again.getBoolean("flag", false));
        assertFalse(again.getBoolean("missing", false));
        assertEquals(42L, again.getLong("time", 0L));
        assertEquals(Set.of("a", "b"), again.getStringSet("tags", null));
        assertEquals("dflt", again.getString("count", "dflt"));
    }
}
