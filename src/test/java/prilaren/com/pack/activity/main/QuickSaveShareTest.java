package prilaren.com.pack.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.data.DataManager;
import testsupport.AppTests;
import testsupport.Device;

/** Job 30: save and share a mockup straight from the Project tab's more sheet. */
@RunWith(RobolectricTestRunner.class)
public class QuickSaveShareTest extends AppTests {

    private static View firstItem(MainActivity main) {
        main.findViewById(R.id.tabProject).performClick();
        idle(500);
        RecyclerView list = findShownList(layOut(main.getWindow().getDecorView()));
        assertNotNull(list);
        return list.getChildAt(0);
    }

    private static RecyclerView findShownList(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return null;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0
                && ((RecyclerView) view).getChildAt(0).findViewById(R.id.ivMore) != null) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findShownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void saveAndShareFromMoreSheet() {
        Application app = RuntimeEnvironment.getApplication();
        // A template saved in the editor, as a user leaves it; its result screen is left alone.
        openResult(101);
        MainActivity main = openHome();
        shadowOf(app).clearNextStartedActivities();

        // Action 0: the picture goes to the gallery, with the watermark a free template gets.
        firstItem(main).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tabSave).performClick();
        assertTrue(idleUntil(() -> texts(main).contains(app.getString(R.string.Saved_successfully)), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Device.galleryFiles().size());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Device.galleryFiles().get(0).getPath(), o);
        assertEquals("image/png 1000x1000", o.outMimeType + " " + o.outWidth + "x" + o.outHeight);

        // Action 3: a chooser sends the picture through the FileProvider.
        firstItem(main).findViewById(R.id.ivMore).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tabShare).performClick();
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mockupfor.everything.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("-temp.png"));

        // Action 4 (job 22): the link is uploaded, kept with the project and offered as text.
        firstItem(main).findViewById(R.id.ivMore).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tabLink).performClick();
        String link = ((Intent) started(main).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Project[] saved = new Project[1];
        DataManager.getInstance().loadProjects(list -> saved[0] = list.get(0));
        assertTrue(idleUntil(() -> saved[0] != null, 3000));
        assertEquals(System.getProperty("app.server.url") + "share/" + saved[0].shareKey, link);
        assertEquals(link, saved[0].shareLink);
    }
}
