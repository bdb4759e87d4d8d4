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
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import prilaren.com.pack.activity.SplashActivity;
import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;
import testsupport.AppTests;
import testsupport.MediaStoreProvider;

/** Job 30: save and share a mockup straight from the Project tab's more sheet. */
@RunWith(RobolectricTestRunner.class)
public class QuickSaveShareTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTests.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTests.stopServer();
    }

    /** A template downloaded and saved in the editor, as a user leaves it. */
    private static void savedInEditor(Application app, int templateId) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTests.idle(1000);
        TemplateProject[] found = new TemplateProject[1];
        ConfigManager.getInstance().findTemplateById(templateId, t -> found[0] = t);
        assertTrue(AppTests.idleUntil(() -> found[0] != null, 5000));
        TemplateProject t = found[0];
        boolean[] downloaded = new boolean[1];
        DownloadHelper.getInstance().download(t.name, t.getFileUrl(), t.getFileZipPath(),
                (key, current, total, state) -> downloaded[0] = state == DownloadState.SUCCESS);
        assertTrue(AppTests.idleUntil(() -> downloaded[0], 5000));
        assertTrue(t.unZipFile());
        Project project = DataManager.getInstance().createProject(t);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class)
                .putExtra("editFromType", 0).putExtra("projectId", project.id)).setup().get();
        AppTests.idle(1500);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the splash's next screen is not followed
        }
        editor.findViewById(R.id.btnSave).performClick();
        // The result screen the editor opens is not followed either.
        assertTrue(AppTests.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        shadowOf(app).getNextStartedActivity();
        editor.finish();
    }

    private static View firstItem(MainActivity main) {
        main.findViewById(R.id.tabProject).performClick();
        AppTests.idle(500);
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView list = findShownList(root);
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.install();
        shadowOf(app).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        savedInEditor(app, 101);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTests.idle(500);

        // Action 0: the picture goes to the gallery, with the watermark a free template gets.
        firstItem(main).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tabSave).performClick();
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/" + app.getString(R.string.app_name));
        assertTrue(AppTests.idleUntil(() -> AppTests.texts(main.getWindow().getDecorView())
                .contains(app.getString(R.string.Saved_successfully)), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, gallery.list().length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(gallery.listFiles()[0].getPath(), o);
        assertEquals("image/png 1000x1000", o.outMimeType + " " + o.outWidth + "x" + o.outHeight);

        // Action 3: a chooser sends the picture through the FileProvider.
        firstItem(main).findViewById(R.id.ivMore).performClick();
        AppTests.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tabShare).performClick();
        assertTrue(AppTests.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mockupfor.everything.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("-temp.png"));

        // Action 4 (job 22): the link is uploaded, kept with the project and offered as text.
        firstItem(main).findViewById(R.id.ivMore).performClick();
        AppTests.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tabLink).performClick();
        assertTrue(AppTests.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        String link = ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        Project[] saved = new Project[1];
        DataManager.getInstance().loadProjects(list -> saved[0] = list.get(0));
        assertTrue(AppTests.idleUntil(() -> saved[0] != null, 3000));
        assertEquals(System.getProperty("app.server.url") + "share/" + saved[0].shareKey, link);
        assertEquals(link, saved[0].shareLink);
    }
}
