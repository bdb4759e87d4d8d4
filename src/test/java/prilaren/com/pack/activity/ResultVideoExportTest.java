package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mockupfor.everything.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import prilaren.com.pack.data.StorageDirs;
import testsupport.AppTests;

/**
 * Job 20: saving an animated mockup exports an MP4 through ExportController (and job 25 for it). Here the encoder takes
 * the frames but never reports its end of stream, so the export stays at 0 % and its encode thread
 * keeps waiting; this class runs alone in its JVM for that reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultVideoExportTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTests.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTests.stopServer();
    }

    @Test
    public void animatedSaveStartsMp4Export() {
        new ResultActivityTest().device();
        ResultActivity result = ResultActivityTest.openResult(107).get();
        assertEquals(View.GONE, result.findViewById(R.id.formatArea).getVisibility());
        assertEquals("1080P", ((TextView) result.findViewById(R.id.tvSize2)).getText().toString());

        // Job 25 for an animated mockup: the full-screen player with its controls.
        ResultActivityTest.click(result, R.id.ivCheck);
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(full.getBooleanExtra("IS_ANIMATED", false));
        assertEquals(result.getIntent().getLongExtra("projectId", 0), full.getLongExtra("PROJECT_ID", -1));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, full).setup().get();
        AppTests.idle(500);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.videoPlayControl).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.photoView).getVisibility());
        preview.findViewById(R.id.backBtn).performClick();
        assertTrue(preview.isFinishing());

        ResultActivityTest.click(result, R.id.tvSave);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(Arrays.asList("0%", result.getString(R.string.Cancel)), ResultActivityTest.dialogTexts());
        // The muxer writes beside the MP4 it will be renamed to.
        File temp = new File(StorageDirs.getInstance().getTempDir());
        assertTrue(AppTests.idleUntil(() -> temp.list((d, n) -> n.matches("\\d+\\.mp4_.+")).length == 1, 5000));
        assertEquals(1, temp.list((d, n) -> n.matches("\\d+\\.mp4")).length);
        progress.findViewById(R.id.btnCancel).performClick();
        AppTests.idle(100);
        assertFalse(progress.isShowing());
    }
}
