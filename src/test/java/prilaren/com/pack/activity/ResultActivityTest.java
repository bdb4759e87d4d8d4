/*
 * Exercises the result screen opened from a saved mockup. It saves to the gallery in two formats
 * and two sizes, shares through a chooser, uploads a share link that a later launch imports from
 * the clipboard, opens the full-screen preview and removes the watermark by purchase. Save checks
 * compare gallery listings before and after and decode only the image bounds to read type and
 * size. Background work is awaited with idleUntil on dialog state or on callback results. The link
 * test passes state through the clipboard, the project's info file and the server. The billing
 * test resets the BillingClient test state before it starts.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.share.DesignInfoReq;
import prilaren.com.pack.bean.share.ShareTemplate;
import prilaren.com.pack.billing.BillingHelper;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.dialog.WatermarkUnlockDialog;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.mmkv.MmkvManager;
import testsupport.AppTests;
import testsupport.Device;

/**
 * The result screen (jobs 19, 21-25): a mockup saved in the editor opens ResultActivity, which saves
 * to the gallery, shares, makes a share link that a second launch imports, previews full screen and
 * unlocks the watermark.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest extends AppTests {

    /**
     * Job 19 (and the counters of job 26): PNG and JPEG, each in both sizes, land in the gallery;
     * without mounted storage a save ends with the loading dialog closed and nothing written.
     */
    @Test
    public void savesPngAndJpegInBothSizesToGallery() {
        // Only the second size label is fixed at 1000x1000px; the first is read from the screen
        // and later compared against the decoded dimensions.
        ResultActivity result = openResult(101).get();
        String[] sizes = {
                ((TextView) result.findViewById(R.id.tvSize1)).getText().toString(),
                ((TextView) result.findViewById(R.id.tvSize2)).getText().toString()};
        assertEquals("1000x1000px", sizes[1]);
        int[] formats = {R.id.tabPng, R.id.tabJpeg};
        int[] sizeTabs = {R.id.tabSize1, R.id.tabSize2};
        // Four saves in all, one for each format and size pair; that is why both counters read 4
        // afterwards and the gallery holds 4 files.
        for (int f = 0; f < 2; f++) {
            for (int s = 0; s < 2; s++) {
                // Both tabs are clicked on every pass, so each save uses the intended pair
                // whatever the previous pass left selected.
                click(result, formats[f]);
                click(result, sizeTabs[s]);
                // A snapshot is taken before saving; removeAll then leaves only the new files, and
                // exactly one must appear for each save.
                List<File> files = Device.galleryFiles();
                click(result, R.id.tvSave);
                // The loading dialog is captured just after the click, and waiting for it to close
                // is how the test knows the save has ended.
                Dialog loading = ShadowDialog.getLatestDialog();
                assertTrue(idleUntil(() -> !loading.isShowing(), 5000));
                List<File> added = Device.galleryFiles();
                added.removeAll(files);
                assertEquals(1, added.size());
                // With inJustDecodeBounds set, decode fills only outMimeType, outWidth and
                // outHeight and returns no bitmap, so only the options object is read.
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(added.get(0).getPath(), o);
                assertEquals(f == 0 ? "image/png" : "image/jpeg", o.outMimeType);
                assertTrue(added.get(0).getName().endsWith(f == 0 ? ".png" : ".jpg"));
                // For the second size tab the decoded 1000 by 1000 bounds give "1000x1000px",
                // which must equal that tab's label.
                assertEquals(sizes[s], o.outWidth + "x" + o.outHeight + "px");
            }
        }
        assertTrue(texts(result).contains(result.getString(R.string.Saved_successfully)));
        // The counters the rating and survey prompts read.
        assertEquals(4, MmkvManager.getInstance().getDefaultCache().getInt("clickSaveByRating", 0));
        assertEquals(4, StatusManager.getInstance().getExportSucceedNum());

        // With storage marked removed the save must fail, yet it still has to close its loading
        // dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(result, R.id.tvSave);
        idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(result.getString(R.string.sdcard_not_exist), ShadowToast.getTextOfLatestToast());
        // The total stays at the four earlier files, which assumes the gallery started empty in
        // this test.
        assertEquals(4, Device.galleryFiles().size());
    }

    /** Job 21: share offers a chooser whose stream is the rendered file's FileProvider URI. */
    @Test
    public void shareOpensChooserWithFileUri() throws Exception {
        ResultActivity result = openResult(101).get();
        click(result, R.id.tabJpeg);
        click(result, R.id.tvShare);
        Intent chooser = started(result);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider authority, not a raw file path.
        assertEquals("com.mockupfor.everything.fileprovider", uri.getAuthority());
        // The -temp.jpg suffix follows from the JPEG tab chosen above.
        assertTrue(uri.getPath().endsWith("-temp.jpg"));
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // Reading the URI through the content resolver shows that the provider actually serves the
        // rendered JPEG.
        try (InputStream in = result.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        assertEquals("image/jpeg", o.outMimeType);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Jobs 22-23: the link is uploaded and stored; its token, copied on a second launch, imports
     * the project. An unknown key, or a share whose template this version does not list, only
     * shows the failure.
     */
    @Test
    public void shareLinkImportedOnNextLaunch() throws Exception {
        // The controller is kept so pause().resume() can bring this screen back to the front later
        // and trigger the clipboard check.
        ActivityController<ResultActivity> controller = openResult(101);
        ResultActivity result = controller.get();
        TextView link = result.findViewById(R.id.tv_link);
        // The label starts as mockitup_link and must read update_link once a link has been made.
        assertEquals(result.getString(R.string.mockitup_link), link.getText().toString());
        click(result, R.id.tv_link);
        Intent chooser = started(result);
        String shareLink = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link must point at the test server, whose base URL is given by the app.server.url
        // system property.
        assertTrue(shareLink, shareLink.startsWith(System.getProperty("app.server.url")));
        assertEquals(result.getString(R.string.update_link), link.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shareLink, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The key is kept with the saved project.
        long projectId = result.getIntent().getLongExtra("projectId", 0);
        // The project's info file must hold shareKey; this is how the key stays with the saved
        // project.
        String info = new String(Files.readAllBytes(new File(Project.getInfoPath(projectId)).toPath()), StandardCharsets.UTF_8);
        assertTrue(info.contains(result.shareKey));

        // Whoever opens the link copies its token; the app reads it when it comes to the front.
        String token;
        // Opening the link over HTTP returns the token text, which has the form
        // mockup_design_shareid: followed by the key.
        try (InputStream in = new URL(shareLink).openStream()) {
            token = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals("mockup_design_shareid:" + result.shareKey, token);
        // Puts the token on the clipboard the way the person opening the link would copy it.
        clipboard.setPrimaryClip(ClipData.newPlainText("", token));
        int before = projectCount();
        // A fresh MainActivity reads the clipboard when it comes to the front and imports the
        // project.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && dialogTexts().contains(main.getString(R.string.import_share_project_success_hint)), 10000));
        assertEquals(before + 1, projectCount());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // The clipboard is emptied after import, so the same token is not imported again on the
        // next resume.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        String failed = result.getString(R.string.import_share_project_failed_hint);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "mockup_design_shareid:nosuchkey"));
        // Pausing and resuming the result screen makes it read the clipboard again, now holding a
        // key the server does not know.
        controller.pause().resume();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() && dialogTexts().contains(failed), 10000));
        ShadowDialog.getLatestDialog().dismiss();

        // A project shared from a template this version lacks (a newer app's upload).
        Project[] found = new Project[1];
        // findProject answers through a callback, so the array cell carries the result out, and
        // the test waits until it is set.
        DataManager.getInstance().findProject(projectId, p -> found[0] = p);
        assertTrue(idleUntil(() -> found[0] != null, 3000));
        // Packs the saved project as an upload archive, so in the request below only the template
        // fields differ from an ordinary share.
        String zip = new ShareTemplate("later", null).packUploadZip(found[0], BitmapFactory.decodeFile(found[0].getImagePath()));
        DesignInfoReq req = new DesignInfoReq();
        req.uid = "other";
        req.templateType = "normal";
        // The test's own comment treats this id as a template this app version does not list.
        req.templateId = 999;
        req.previewImage = "thumbnail.png";
        String[] key = new String[1];
        // The upload bypasses the screen. onSuccess records the key, and onFailure is left empty,
        // so a failed upload shows up as a timeout on the key wait.
        ShareManager.getInstance().uploadDesign(req, zip, new ShareManager.UploadCallback() {
            @Override
            public void onSuccess(String shareLink, String k) {
                key[0] = k;
            }

            @Override
            public void onFailure() {
            }
        });
        assertTrue(idleUntil(() -> key[0] != null, 5000));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "mockup_design_shareid:" + key[0]));
        controller.pause().resume();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() && dialogTexts().contains(failed), 10000));
        // A failed import adds nothing, so the count stays at one more than before the first
        // import.
        assertEquals(before + 1, projectCount());
    }

    /**
     * Counts the stored projects through the asynchronous loadProjects call and waits up to 3 s
     * for the answer.
     */
    private static int projectCount() {
        // -1 marks that the callback has not run yet, which tells it apart from an empty list of
        // 0; if the wait times out, -1 is returned and the caller's comparison fails.
        int[] count = {-1};
        DataManager.getInstance().loadProjects(list -> count[0] = list.size());
        idleUntil(() -> count[0] >= 0, 3000);
        return count[0];
    }

    /** Job 25: the check button opens the picture full screen with the watermark tab. */
    @Test
    public void previewOpensFullScreen() {
        ResultActivity result = openResult(101).get();
        click(result, R.id.ivCheck);
        Intent intent = shadowOf(result).getNextStartedActivity();
        // The preview intent must request the watermark tab, with unlockType 0 as passed.
        assertTrue(intent.getBooleanExtra("showWatermark", false));
        assertEquals(0, intent.getIntExtra("unlockType", -1));
        PreviewActivity preview = open(PreviewActivity.class, intent);
        ImageView photo = preview.findViewById(R.id.photoView);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // A width of 1000 matches the 1000 px render this screen shows by default.
        assertEquals(1000, photo.getDrawable().getIntrinsicWidth());
        assertFalse(preview.isFinishing());
        // The watermark tab there leads to the VIP page for a free template.
        preview.findViewById(R.id.tabWatermarkClick).performClick();
        Intent vip = shadowOf(preview).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        // vipFromType 1 here matches what the result screen's own watermark tab sends.
        assertEquals(1, vip.getIntExtra("vipFromType", -1));
    }

    /** Job 24: the watermark tab opens the VIP page; back without Pro, buying the removal drops it. */
    @Test
    public void watermarkRemovedByPurchase() {
        BillingClient.resetForTest();
        ActivityController<ResultActivity> controller = openResult(101);
        ResultActivity result = controller.get();
        // Billing is initialized with the test signing key, so the purchase granted below is
        // accepted.
        BillingHelper.getInstance().init(result, BillingClient.getSigningKeyForTest());
        // Selected means the watermark is on, which is how a free result starts.
        assertTrue(result.findViewById(R.id.swWatermark).isSelected());
        click(result, R.id.tabWatermark);
        Intent vip = shadowOf(result).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(1, vip.getIntExtra("vipFromType", -1));
        // Returning from the VIP page without buying is simulated by pause and resume, and that is
        // when the unlock dialog must appear.
        controller.pause().resume();
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WatermarkUnlockDialog && dialog.isShowing());
        // The purchase is granted before Remove is clicked, so the purchase flow finds it owned.
        BillingClient.grantPurchaseForTest(BillingManager.SKU_REMOVE_WATERMARK);
        dialog.findViewById(R.id.rlRemove).performClick();
        assertTrue(idleUntil(() -> !dialog.isShowing(), 5000));
        assertTrue(BillingManager.hasAnyAccess());
        // After the purchase the switch is off, the watermark view is hidden and the success toast
        // is shown.
        assertFalse(result.findViewById(R.id.swWatermark).isSelected());
        assertEquals(View.INVISIBLE, result.findViewById(R.id.ivWatermark).getVisibility());
        assertEquals(result.getString(R.string.unlock_watermark_success), ShadowToast.getTextOfLatestToast());
        // Now the tab only switches the watermark on and off.
        click(result, R.id.tabWatermark);
        assertTrue(result.findViewById(R.id.swWatermark).isSelected());
        // Once the removal is owned the tab only toggles the switch and starts nothing, so the
        // next started activity is null.
        assertEquals(null, shadowOf(result).getNextStartedActivity());
    }
}
