/*
 * One Robolectric test walks a saved mockup through the Project tab's more sheet: Save with the
 * storage permission denied, Save again with it granted, then Share as a picture and share as a
 * link. firstItem reopens the Project tab and searches the laid-out window for a visible list
 * whose first item has a more button. answerPermissionRequest feeds a permission result back
 * through the activity's result dispatch. The Save click must come before each answer, because the
 * answer is built from the last request the activity made. Between steps, state lives in the
 * gallery, the started-activity queues and the saved project list.
 */
package prilaren.com.pack.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.utils.PermissionHelper;
import testsupport.AppTests;
import testsupport.Device;

/** Job 30: save and share a mockup straight from the Project tab's more sheet. */
@RunWith(RobolectricTestRunner.class)
public class QuickSaveShareTest extends AppTests {

    /**
     * Each step calls this again, so the item view is fresh after the list is rebuilt.
     */
    private static View firstItem(MainActivity main) {
        main.findViewById(R.id.tabProject).performClick();
        idle(500);
        RecyclerView list = findShownList(layOut(main.getWindow().getDecorView()));
        assertNotNull(list);
        return list.getChildAt(0);
    }

    private static RecyclerView findShownList(View view) {
        // A hidden or zero-width view is skipped along with its whole subtree, so lists that are
        // not visible on screen are never picked.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return null;
        }
        // A list qualifies only if its first child has ivMore, which tells Project items apart
        // from the other RecyclerViews in the window.
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0
                && ((RecyclerView) view).getChildAt(0).findViewById(R.id.ivMore) != null) {
            return (RecyclerView) view;
        }
        // The search is depth-first and returns the first match in child order.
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

    /** The system's answer to the last permission request, handed to the activity as Android does. */
    private static void answerPermissionRequest(MainActivity main, int result) {
        // The request is Robolectric's record of the activity's last requestPermissions call, and
        // every permission in it gets the same result.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The two extras and the @android:requestPermissions: who string are the form in which the
        // activity's result dispatch delivers a permission answer.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        idle(300);
    }

    @Test
    public void saveAndShareFromMoreSheet() {
        Application app = RuntimeEnvironment.getApplication();
        // A template saved in the editor, as a user leaves it; its result screen is left alone.
        openResult(101);
        MainActivity main = openHome();
        // Activities started while opening the result and home screens are cleared so they do not
        // reach the checks below.
        shadowOf(app).clearNextStartedActivities();

        // Action 0 asks for the permission first; the answer goes to the Project tab that asked.
        // Denied, nothing is saved and the user is told.
        shadowOf(app).denyPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        firstItem(main).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tabSave).performClick();
        // On a denied answer the test expects the no-permission toast and 0 gallery files.
        answerPermissionRequest(main, PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.no_permission_to_write), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Device.galleryFiles().size());

        // Granted, the picture goes to the gallery, with the watermark a free template gets.
        firstItem(main).findViewById(R.id.ivMore).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tabSave).performClick();
        // Granting in the shadow as well keeps the app's permission state in line with the GRANTED
        // answer.
        shadowOf(app).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        answerPermissionRequest(main, PackageManager.PERMISSION_GRANTED);
        // The success text is waited for among the activity's texts, with a limit of 5000.
        assertTrue(idleUntil(() -> texts(main).contains(app.getString(R.string.Saved_successfully)), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Device.galleryFiles().size());
        // inJustDecodeBounds reads only the header, which gives the type and size without decoding
        // pixels; the saved file must be a 1000x1000 PNG.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Device.galleryFiles().get(0).getPath(), o);
        assertEquals("image/png 1000x1000", o.outMimeType + " " + o.outWidth + "x" + o.outHeight);
        // Cleared so that the next started activity read below comes from Share.
        shadowOf(main).clearNextStartedActivities();

        // Action 3: a chooser sends the picture through the FileProvider.
        firstItem(main).findViewById(R.id.ivMore).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tabShare).performClick();
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the inner intent in EXTRA_INTENT. Its EXTRA_STREAM must be a content
        // URI under the app's FileProvider authority, for a file whose path ends in -temp.png.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mockupfor.everything.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("-temp.png"));

        // Action 4 (job 22): the link is uploaded, kept with the project and offered as text.
        firstItem(main).findViewById(R.id.ivMore).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tabLink).performClick();
        // The link arrives as EXTRA_TEXT. The test then loads the projects and takes the first,
        // which is the only one saved in this test.
        String link = ((Intent) started(main).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Project[] saved = new Project[1];
        DataManager.getInstance().loadProjects(list -> saved[0] = list.get(0));
        assertTrue(idleUntil(() -> saved[0] != null, 3000));
        // The link is the app.server.url system property, then share/, then the project's
        // shareKey, and the same string is stored as shareLink.
        assertEquals(System.getProperty("app.server.url") + "share/" + saved[0].shareKey, link);
        assertEquals(link, saved[0].shareLink);
    }
}
