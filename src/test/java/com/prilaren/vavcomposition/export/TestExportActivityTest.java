package com.prilaren.vavcomposition.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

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

    private static TestExportActivity open() {
        return Robolectric.buildActivity(TestExportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestExportActivity.class)).setup().get();
    }

    /**
     * Start: the buttons turn to a running export, and its muxer writes "<name>.mp4_<id>" beside
     * the created "<name>.mp4" (renamed onto it when done). Returns the export folder's names.
     */
    private static String[] startExport(TestExportActivity activity) {
        activity.exportStartButton.performClick();
        assertFalse(activity.exportStartButton.isEnabled());
        assertTrue(activity.exportCancelButton.isEnabled());
        assertFalse(activity.exportDoneButton.isEnabled());
        File folder = new File(Environment.getExternalStorageDirectory(), "test_export");
        assertTrue(AppTests.idleUntil(() -> {
            String[] names = folder.list();
            return names != null && names.length == 2;
        }, 10000));
        return folder.list();
    }

    @Test
    public void generatedClipExportStarts() {
        TestExportActivity activity = open();
        assertEquals("null", activity.metadataText.getText().toString());

        String[] names = startExport(activity);
        File folder = new File(Environment.getExternalStorageDirectory(), "test_export");
        Arrays.sort(names);
        assertTrue(names[0].endsWith(".mp4"));
        assertTrue(names[1].startsWith(names[0] + "_"));
        // The sine audio source fills the encoder's buffers, so muxed samples reach the file.
        File muxed = new File(folder, names[1]);
        assertTrue(AppTests.idleUntil(() -> muxed.length() > 0, 10000));
    }

    /**
     * The play button picks a video; the one the picker returns shows in the metadata line and
     * the export starts on it.
     */
    @Test
    public void pickedVideoShowsAndExports() throws Exception {
        TestExportActivity activity = open();
        activity.playButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        assertEquals(123, pick.requestCode);

        // A 320x240, 2 s clip on the device, as the media framework reads it.
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile());
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 2000000L);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[4096]);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        String shown = activity.metadataText.getText().toString();
        assertTrue(shown, shown.contains("filePath='" + video.getPath() + "'") && shown.contains("w=320, h=240"));

        // The export of the picked video starts too; it doesn't finish here either.
        startExport(activity);
    }
}
