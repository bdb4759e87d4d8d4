package com.prilaren.vavcomposition.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import testsupport.AppTests;

/**
 * Job 59: the developer's export screen encodes the generated clip (sine audio) and muxes it into
 * a file beside the output. Robolectric's encoder input surface takes no frames and never ends
 * its stream, so the export doesn't finish here and the file is not played.
 */
@RunWith(RobolectricTestRunner.class)
public class TestExportActivityTest {

    @Test
    public void generatedClipExportStarts() {
        TestExportActivity activity = Robolectric.buildActivity(TestExportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestExportActivity.class)).setup().get();
        assertEquals("null", activity.metadataText.getText().toString());

        activity.exportStartButton.performClick();
        assertFalse(activity.exportStartButton.isEnabled());
        assertTrue(activity.exportCancelButton.isEnabled());
        assertFalse(activity.exportDoneButton.isEnabled());
        File folder = new File(Environment.getExternalStorageDirectory(), "test_export");
        // The muxer writes "<name>.mp4_<id>", renamed onto the created "<name>.mp4" when done.
        assertTrue(AppTests.idleUntil(() -> {
            String[] names = folder.list();
            return names != null && names.length == 2;
        }, 10000));
        String[] names = folder.list();
        Arrays.sort(names);
        assertTrue(names[0].endsWith(".mp4"));
        assertTrue(names[1].startsWith(names[0] + "_"));
        // The sine audio source fills the encoder's buffers, so muxed samples reach the file.
        File muxed = new File(folder, names[1]);
        assertTrue(AppTests.idleUntil(() -> muxed.length() > 0, 10000));
    }
}
