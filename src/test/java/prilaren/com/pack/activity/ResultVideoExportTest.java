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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import prilaren.com.pack.data.StorageDirs;
import testsupport.AppTests;

/**
 * Job 20: saving an animated mockup exports an MP4 through ExportController (and job 25 for it).
 * Here the encoder takes the frames but never reports its end of stream, so the export stays at
 * 0 % and its encode thread keeps waiting; this class runs alone in its JVM for that reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultVideoExportTest extends AppTests {

    @Test
    public void animatedSaveStartsMp4Export() {
        ResultActivity result = openResult(107).get();
        assertEquals(View.GONE, result.findViewById(R.id.formatArea).getVisibility());
        assertEquals("1080P", ((TextView) result.findViewById(R.id.tvSize2)).getText().toString());

        // Job 25 for an animated mockup: the full-screen player with its controls.
        click(result, R.id.ivCheck);
        Intent full = shadowOf(result).getNextStartedActivity();
        assertTrue(full.getBooleanExtra("IS_ANIMATED", false));
        assertEquals(result.getIntent().getLongExtra("projectId", 0), full.getLongExtra("PROJECT_ID", -1));
        PreviewActivity preview = open(PreviewActivity.class, full);
        idle(200);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.videoPlayControl).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.photoView).getVisibility());
        preview.findViewById(R.id.backBtn).performClick();
        assertTrue(preview.isFinishing());

        click(result, R.id.tvSave);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(Arrays.asList("0%", result.getString(R.string.Cancel)), dialogTexts());
        // The muxer writes beside the MP4 it will be renamed to.
        File temp = new File(StorageDirs.getInstance().getTempDir());
        assertTrue(idleUntil(() -> temp.list((d, n) -> n.matches("\\d+\\.mp4_.+")).length == 1, 5000));
        assertEquals(1, temp.list((d, n) -> n.matches("\\d+\\.mp4")).length);
        progress.findViewById(R.id.btnCancel).performClick();
        idle(100);
        assertFalse(progress.isShowing());
    }
}
