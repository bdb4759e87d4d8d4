package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.mockupfor.everything.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.share.DesignInfoReq;
import prilaren.com.pack.bean.share.ShareTemplate;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingHelper;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.dialog.WatermarkUnlockDialog;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;
import prilaren.com.pack.utils.mmkv.MmkvManager;
import testsupport.AppTests;
import testsupport.MediaStoreProvider;

/**
 * The result screen (jobs 19, 21-26): a mockup saved in the editor opens ResultActivity, which saves
 * to the gallery, shares, makes a share link that a second launch imports, previews full screen and
 * unlocks the watermark.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private static Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTests.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTests.stopServer();
    }

    /** A device with mounted storage, its media provider and the storage permission granted. */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.install();
        shadowOf(app).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
    }

    /** Opens the app, downloads the template, saves it in the editor and opens the result screen. */
    static ActivityController<ResultActivity> openResult(int templateId) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTests.idle(1000);
        TemplateProject[] template = new TemplateProject[1];
        ConfigManager.getInstance().findTemplateById(templateId, t -> template[0] = t);
        assertTrue(AppTests.idleUntil(() -> template[0] != null, 5000));
        TemplateProject t = template[0];
        boolean[] downloaded = new boolean[1];
        DownloadHelper.getInstance().download(t.name, t.getFileUrl(), t.getFileZipPath(),
                (key, current, total, state) -> downloaded[0] = state == DownloadState.SUCCESS);
        assertTrue(AppTests.idleUntil(() -> downloaded[0], 5000));
        assertTrue(t.unZipFile());
        Project project = DataManager.getInstance().createProject(t);
        Intent edit = new Intent(app, EditActivity.class)
                .putExtra("editFromType", 0)
                .putExtra("templateCategoryName", t.categoryName)
                .putExtra("templateName", t.name)
                .putExtra("projectId", project.id);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        AppTests.idle(1500);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the splash's next screen is not followed
        }
        editor.findViewById(R.id.btnSave).performClick();
        assertTrue(AppTests.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, result).setup();
        AppTests.idle(800);
        return controller;
    }

    /** ButterKnife takes one click per frame, so each click lets the looper run. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppTests.idle(50);
    }

    static File galleryDir() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/" + app.getString(R.string.app_name));
    }

    static List<File> galleryFiles() {
        File[] files = galleryDir().listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    static String texts(Activity activity) {
        return AppTests.texts(activity.getWindow().getDecorView()).toString();
    }

    static List<String> dialogTexts() {
        return AppTests.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Job 19 (and the counters of job 26): PNG and JPEG, each in both sizes, land in the gallery. */
    @Test
    public void savesPngAndJpegInBothSizesToGallery() {
        ResultActivity result = openResult(101).get();
        String[] sizes = {
                ((TextView) result.findViewById(R.id.tvSize1)).getText().toString(),
                ((TextView) result.findViewById(R.id.tvSize2)).getText().toString()};
        assertEquals("1000x1000px", sizes[1]);
        int[] formats = {R.id.tabPng, R.id.tabJpeg};
        int[] sizeTabs = {R.id.tabSize1, R.id.tabSize2};
        for (int f = 0; f < 2; f++) {
            for (int s = 0; s < 2; s++) {
                click(result, formats[f]);
                click(result, sizeTabs[s]);
                List<File> files = galleryFiles();
                click(result, R.id.tvSave);
                Dialog loading = ShadowDialog.getLatestDialog();
                assertTrue(AppTests.idleUntil(() -> !loading.isShowing(), 5000));
                List<File> added = galleryFiles();
                added.removeAll(files);
                assertEquals(1, added.size());
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(added.get(0).getPath(), o);
                assertEquals(f == 0 ? "image/png" : "image/jpeg", o.outMimeType);
                assertTrue(added.get(0).getName().endsWith(f == 0 ? ".png" : ".jpg"));
                assertEquals(sizes[s], o.outWidth + "x" + o.outHeight + "px");
            }
        }
        assertTrue(texts(result).contains(result.getString(R.string.Saved_successfully)));
        // The counters the rating and survey prompts read.
        assertEquals(4, MmkvManager.getInstance().getDefaultCache().getInt("clickSaveByRating", 0));
        assertEquals(4, StatusManager.getInstance().getExportSucceedNum());
    }

    /** Without mounted storage a save ends with the loading dialog closed and nothing written. */
    @Test
    public void saveWithoutStorageClosesLoading() {
        ResultActivity result = openResult(101).get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(result, R.id.tvSave);
        AppTests.idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(result.getString(R.string.sdcard_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(galleryFiles().isEmpty());
    }

    /** Job 21: share offers a chooser whose stream is the rendered file's FileProvider URI. */
    @Test
    public void shareOpensChooserWithFileUri() throws Exception {
        ResultActivity result = openResult(101).get();
        click(result, R.id.tabJpeg);
        click(result, R.id.tvShare);
        assertTrue(AppTests.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mockupfor.everything.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("-temp.jpg"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        assertEquals("image/jpeg", o.outMimeType);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Jobs 22-23: the link is uploaded and stored; its token, copied on a second launch, imports the project. */
    @Test
    public void shareLinkImportedOnNextLaunch() throws Exception {
        ResultActivity result = openResult(101).get();
        TextView link = result.findViewById(R.id.tv_link);
        assertEquals(result.getString(R.string.mockitup_link), link.getText().toString());
        click(result, R.id.tv_link);
        assertTrue(AppTests.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        String shareLink = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shareLink, shareLink.startsWith(System.getProperty("app.server.url")));
        assertEquals(result.getString(R.string.update_link), link.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shareLink, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The key is kept with the saved project.
        String info = new String(Files.readAllBytes(new File(Project.getInfoPath(result.getIntent().getLongExtra("projectId", 0))).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(info.contains(result.shareKey));

        // Whoever opens the link copies its token; the app reads it when it comes to the front.
        String token;
        try (InputStream in = new URL(shareLink).openStream()) {
            token = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals("mockup_design_shareid:" + result.shareKey, token);
        clipboard.setPrimaryClip(ClipData.newPlainText("", token));
        int before = projectCount();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && dialogTexts().contains(main.getString(R.string.import_share_project_success_hint)), 10000));
        assertEquals(before + 1, projectCount());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Job 23 errors: an unknown key, and a share whose template this version does not list. */
    @Test
    public void importFailuresShowMessage() throws Exception {
        ActivityController<ResultActivity> controller = openResult(101);
        ResultActivity result = controller.get();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "mockup_design_shareid:nosuchkey"));
        controller.pause().resume();
        String failed = result.getString(R.string.import_share_project_failed_hint);
        assertTrue(AppTests.idleUntil(() -> dialogTexts().contains(failed), 10000));
        ShadowDialog.getLatestDialog().dismiss();

        // A project shared from a template this version lacks (a newer app's upload).
        Project[] found = new Project[1];
        DataManager.getInstance().findProject(result.getIntent().getLongExtra("projectId", 0), p -> found[0] = p);
        assertTrue(AppTests.idleUntil(() -> found[0] != null, 3000));
        Project project = found[0];
        String zip = new ShareTemplate("later", null).packUploadZip(project,
                BitmapFactory.decodeFile(project.getImagePath()));
        DesignInfoReq req = new DesignInfoReq();
        req.uid = "other";
        req.templateType = "normal";
        req.templateId = 999;
        req.previewImage = "thumbnail.png";
        String[] key = new String[1];
        ShareManager.getInstance().uploadDesign(req, zip, new ShareManager.UploadCallback() {
            @Override
            public void onSuccess(String shareLink, String k) {
                key[0] = k;
            }

            @Override
            public void onFailure() {
            }
        });
        assertTrue(AppTests.idleUntil(() -> key[0] != null, 5000));
        int before = projectCount();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "mockup_design_shareid:" + key[0]));
        controller.pause().resume();
        assertTrue(AppTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && dialogTexts().contains(failed), 10000));
        assertEquals(before, projectCount());
    }

    private static int projectCount() {
        int[] count = {-1};
        DataManager.getInstance().loadProjects(list -> count[0] = list.size());
        AppTests.idleUntil(() -> count[0] >= 0, 3000);
        return count[0];
    }

    /** Job 25: the check button opens the picture full screen with the watermark tab. */
    @Test
    public void previewOpensFullScreen() {
        ResultActivity result = openResult(101).get();
        click(result, R.id.ivCheck);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("showWatermark", false));
        assertEquals(0, intent.getIntExtra("unlockType", -1));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        AppTests.idle(300);
        ImageView photo = preview.findViewById(R.id.photoView);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(1000, photo.getDrawable().getIntrinsicWidth());
        assertFalse(preview.isFinishing());
        // The watermark tab there leads to the VIP page for a free template.
        preview.findViewById(R.id.tabWatermarkClick).performClick();
        Intent vip = shadowOf(app).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(1, vip.getIntExtra("vipFromType", -1));
    }

    /** Job 24: the watermark tab opens the VIP page; back without Pro, buying the removal drops it. */
    @Test
    public void watermarkRemovedByPurchase() {
        BillingClient.resetForTest();
        ActivityController<ResultActivity> controller = openResult(101);
        ResultActivity result = controller.get();
        BillingHelper.getInstance().init(app, BillingClient.getSigningKeyForTest());
        assertTrue(result.findViewById(R.id.swWatermark).isSelected());
        click(result, R.id.tabWatermark);
        Intent vip = shadowOf(app).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(1, vip.getIntExtra("vipFromType", -1));
        controller.pause().resume();
        AppTests.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WatermarkUnlockDialog && dialog.isShowing());
        BillingClient.grantPurchaseForTest(BillingManager.SKU_REMOVE_WATERMARK);
        dialog.findViewById(R.id.rlRemove).performClick();
        assertTrue(AppTests.idleUntil(() -> !dialog.isShowing(), 5000));
        assertTrue(BillingManager.hasAnyAccess());
        assertFalse(result.findViewById(R.id.swWatermark).isSelected());
        assertEquals(View.INVISIBLE, result.findViewById(R.id.ivWatermark).getVisibility());
        assertEquals(result.getString(R.string.unlock_watermark_success), ShadowToast.getTextOfLatestToast());
        // Now the tab only switches the watermark on and off.
        click(result, R.id.tabWatermark);
        assertTrue(result.findViewById(R.id.swWatermark).isSelected());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
