package com.google.android.play.core.assetpacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerTest {

    @Test
    public void packsAreNotInstalledAndFetchFails() {
        AssetPackManager manager = AssetPackManagerFactory.getInstance(RuntimeEnvironment.getApplication());
        List<Integer> updates = new ArrayList<>();
        List<Integer> queried = new ArrayList<>();
        manager.registerListener(state -> updates.add(state.status()));

        assertNull(manager.getPackLocation("asset_cutout_model"));
        manager.getPackStates(Collections.singletonList("asset_cutout_model"))
                .addOnCompleteListener(task -> queried.add(task.getResult().packStates().get("asset_cutout_model").status()));
        manager.fetch(Collections.singletonList("asset_cutout_model"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(8), queried);
        assertEquals(List.of(5), updates);
        assertNull(manager.getPackLocation("asset_cutout_model"));
    }
}
