/*
 * Drives the mockup editor end to end under Robolectric. Each test opens the home, taps a
 * template, and builds EditActivity from the intent the home started. Screens the editor opens for
 * a result, such as the gallery, the design editor and the VIP page, are built by hand, and their
 * results are passed back with receiveResult. Because no real frames or clocks run, every
 * asynchronous step is awaited by polling with idleUntil. openFromHome must run first in each
 * test, because it sets the static home and editor that later steps use to reach the Project tab
 * and to drive the editor's lifecycle.
 */
package prilaren.com.pack.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.mockupfor.everything.R;
import com.prilaren.vavcomposition.utils.entity.PosTransform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.ResultActivity;
import prilaren.com.pack.activity.gallery.GalleryActivity;
import prilaren.com.pack.activity.gallery.GalleryPhotoActivity;
import prilaren.com.pack.activity.gallery.GalleryPhotoFragment;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.panel.CropPanel;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.ProjectDesignAdapter;
import prilaren.com.pack.adapter.ProjectMockupAdapter;
import prilaren.com.pack.adapter.brush.BrushListAdapter;
import prilaren.com.pack.adapter.font.FontSourceAdapter;
import prilaren.com.pack.adapter.logo.LogoListAdapter;
import prilaren.com.pack.adapter.symbol.SymbolListAdapter;
import prilaren.com.pack.adapter.template.TemplateCategoryAdapter;
import prilaren.com.pack.adapter.template.TemplateGroupAdapter;
import prilaren.com.pack.adapter.template.TemplateListAdapter;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingHelper;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.DesignPreviewDialog;
import prilaren.com.pack.dialog.EditScreenshotDialog;
import prilaren.com.pack.dialog.TutorialDialog;
import prilaren.com.pack.dialog.VipBrushDialog;
import prilaren.com.pack.dialog.WatermarkUnlockDialog;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.view.BrushView;
import prilaren.com.pack.view.EraserView;
import prilaren.com.pack.view.colorView.ColorSwatchView;
import prilaren.com.pack.view.sticker.StickerView;
import testsupport.AppTests;
import testsupport.Device;

/**
 * The mockup editor as the app reaches it: a template tap on the home downloads the template
 * from the stand-in server and opens EditActivity (jobs 12 to 18), which reopens from the Project
 * tab (job 28). Template 108 (stand-in content) has two boxes, the first shaped by a mesh, and a
 * colour layer for each.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest extends AppTests {

    /**
     * The home that opened the current editor. openFromHome overwrites it on every call, and
     * logoIntoBoxCropAndDesignEditor replaces it with a new home. It is static so that the static
     * helpers can set it, which means a value can outlive the test that set it.
     */
    private static MainActivity home;
    /**
     * Controller of the most recently opened editor, kept so that tests can pause, stop, destroy
     * or resume it. When a test opens two templates, as tutorialPreviewScreenshotAndWatermark
     * does, only the second one is held here.
     */
    private static ActivityController<EditActivity> editor;

    /** The first-use hints of the editor show again, as on a new install. */
    @Before
    public void newInstall() {
        // Runs before every test, so the colour-layer hint is shown again.
        // logoIntoBoxCropAndDesignEditor checks that guideView is visible, and other tests click
        // it away before tapping under it.
        StatusManager.getInstance().setFirstUseMockupWithColor(true);
    }

    /** The template job: photo into the box, text added, undone and redone, saved, reopened. */
    @Test
    public void templateTapFillTextUndoSaveAndReopen() throws Exception {
        // Template 101 is opened the way a user reaches it, and the extras of the intent that
        // started it are checked against the values this test expects.
        EditActivity edit = openFromHome(101);
        Intent open = edit.getIntent();
        assertEquals(0, open.getIntExtra("editFromType", -1));
        assertEquals("White T-shirt", open.getStringExtra("templateName"));
        // The default of 0 means a missing extra would show up as a mismatch when this id is
        // compared with the result and reopen intents below.
        long projectId = open.getLongExtra("projectId", 0);

        // press clears earlier starts before clicking, so the returned request belongs to this
        // button alone.
        ShadowActivity.IntentForResult pick = press(edit, R.id.btnEditImage);
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(0, pick.intent.getIntExtra("fromType", -1));
        // visible() attaches the window, so isShown and layout work for the gallery's views.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().visible().get();
        // No ad network is linked: the gallery's ad place stays empty.
        assertEquals(0, ((ViewGroup) gallery.findViewById(R.id.adBanner)).getChildCount());
        // The photo is handed straight to the photo page's item click with a file written by
        // writePhoto, rather than by tapping a row in a list.
        for (androidx.fragment.app.Fragment page : gallery.getSupportFragmentManager().getFragments()) {
            if (page instanceof GalleryPhotoFragment) {
                ((GalleryPhotoFragment) page).onItemClick(null, new FileItem("photo.png", writePhoto(edit)));
            }
        }
        // Waits for the gallery to finish, then delivers its result code and intent to the editor
        // as the system would.
        giveBack(edit, pick, gallery);
        // The box stays in its default state until the picked photo has been applied, so this
        // waits up to 10 s for the change.
        assertTrue("box filled", idleUntil(() -> !box(edit).isDefault(), 10000));

        addText(edit, "Hello");
        // Undo removes the text sticker that was just added, and redo brings it back. The short
        // idles after each let the posted work run before the next press.
        edit.findViewById(R.id.btnUndo).performClick();
        assertTrue("undone", idleUntil(() -> stickers(edit, TextClip.class) == 0, 10000));
        idle(300);
        edit.findViewById(R.id.btnRedo).performClick();
        assertTrue("redone", idleUntil(() -> stickers(edit, TextClip.class) == 1, 10000));
        idle(300);

        // Save opens the result screen with the project's info and full-size picture on disk.
        edit.findViewById(R.id.btnSave).performClick();
        // peek does not consume the start, so getNextStartedActivity on the next line still
        // returns it.
        assertTrue("result opened", idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null, 15000));
        Intent result = shadowOf(edit).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(projectId, result.getLongExtra("projectId", 0));
        assertEquals(0, result.getIntExtra("editFromType", -1));
        assertEquals("T-shirt", result.getStringExtra("templateCategoryName"));
        assertEquals("White T-shirt", result.getStringExtra("templateName"));
        // The default of true makes a missing extra fail the check, just as a true value would.
        assertFalse(result.getBooleanExtra("isReeditTemplate", true));
        assertTrue(new File(edit.project.getInfoPath()).exists());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the image's header, so the saved picture's 1000 × 1000
        // size is checked without decoding its pixels.
        BitmapFactory.decodeFile(edit.project.getImagePath(), size);
        assertEquals(1000, size.outWidth);
        assertEquals(1000, size.outHeight);
        // The editor is destroyed before the Project tab is used. The home set by openFromHome is
        // still the one that started it.
        editor.pause().stop().destroy();

        // The Project tab lists it; a tap reopens it with the same box and text.
        home.findViewById(R.id.tabProject).performClick();
        // item returns null until the list has laid out a holder at position 0, so the lookup is
        // polled.
        assertTrue("project listed", idleUntil(() -> item(home, ProjectMockupAdapter.class, 0) != null, 10000));
        item(home, ProjectMockupAdapter.class, 0).findViewById(R.id.ivImage).performClick();
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), again.getComponent().getClassName());
        // The reopen intent carries 2 here, where the first opening carried 0, and it keeps the
        // same project id.
        assertEquals(2, again.getIntExtra("editFromType", -1));
        assertEquals(projectId, again.getLongExtra("projectId", 0));
        EditActivity reopened = Robolectric.buildActivity(EditActivity.class, again).setup().visible().get();
        // Both stickers must be rebuilt from the saved info before the box and text are read.
        assertTrue("reopened views", idleUntil(() -> stickers(reopened, ImageBoxClip.class) == 1
                && stickers(reopened, TextClip.class) == 1, 15000));
        assertFalse(box(reopened).isDefault());
        assertEquals("Hello", text(reopened).textExtra.text);
    }

    /**
     * Job 18 gate: without credits a locked template (its save and its screenshot) and a paid logo
     * open the VIP page; with credits the save asks to spend them, then goes on to the result.
     */
    @Test
    public void lockedTemplateSaveOpensVipOrSpendsCredits() {
        // Billing is reset and initialised before the locked template 104 is opened.
        BillingClient.resetForTest();
        BillingHelper.getInstance().init(RuntimeEnvironment.getApplication(), BillingClient.getSigningKeyForTest());
        EditActivity edit = openFromHome(104);
        // A selected save button is how the editor shows the lock, and it is cleared only once
        // credits have been spent.
        assertTrue("save shows the lock", edit.ivSave.isSelected());

        edit.findViewById(R.id.btnSave).performClick();
        idle(300);
        // startedClass consumes the next started activity, so each later check sees only the
        // starts that follow it.
        assertEquals(VipActivity.class.getName(), startedClass(edit));
        // Its screenshot is locked too: saving it asks the same way.
        edit.findViewById(R.id.iv_screenshot).performClick();
        // The screenshot dialog opens asynchronously, so this waits for the latest dialog to
        // become an EditScreenshotDialog.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof EditScreenshotDialog, 5000));
        Dialog shot = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, shot.findViewById(R.id.ivLock).getVisibility());
        shot.findViewById(R.id.btnSave).performClick();
        idle(300);
        // The dialog is dismissed even though its save leads to the VIP page instead of saving.
        assertFalse(shot.isShowing());
        assertEquals(VipActivity.class.getName(), startedClass(edit));
        // So does a paid logo picked for the box (job 13).
        ShadowActivity.IntentForResult pick = press(edit, R.id.btnEditImage);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().visible().get();
        // In this list, position 1 is expected to be a paid logo, while position 0 is taken as
        // free in logoIntoBoxCropAndDesignEditor.
        assertTrue("logos listed", idleUntil(() -> item(gallery, LogoListAdapter.class, 1) != null, 10000));
        item(gallery, LogoListAdapter.class, 1).performClick();
        idle(100);
        assertEquals(VipActivity.class.getName(), startedClass(gallery));
        // The gallery stays open behind the VIP page, so the user can still choose another logo.
        assertFalse(gallery.isFinishing());

        buyTenCredits();
        // After the purchase the balance is exactly 10, which is the base for the spend check
        // below.
        assertEquals(10, UserManager.getInstance().getCreditsManager().getCredits());

        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PurchaseCreditsDialog, 5000));
        Dialog ask = ShadowDialog.getLatestDialog();
        // The cost is read from the dialog's text rather than fixed, so the expected balance
        // becomes 10 minus whatever the dialog shows.
        int price = Integer.parseInt(((TextView) ask.findViewById(R.id.tvCreditsCost)).getText().toString());
        ask.findViewById(R.id.btnConfirmUse).performClick();
        assertTrue(idleUntil(() -> UserManager.getInstance().getCreditsManager().getCredits() == 10 - price, 5000));
        // Spending clears the save lock and starts the project's unlock period. After that, the
        // same save button leads to the result screen.
        assertTrue(idleUntil(() -> !edit.ivSave.isSelected(), 5000));
        assertTrue(edit.project.inUnlockTime());

        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null, 15000));
        assertEquals(ResultActivity.class.getName(), startedClass(edit));
    }

    /**
     * Jobs 13, 15 and 28: a free logo from the gallery's Design tab goes into the first box as
     * the box's own design; the shaped box's layer handle opens the crop panel, whose move is one
     * undoable step; the edit handle opens the design in the design editor, whose saved design
     * comes back into the box and reopens from the Project tab.
     */
    @Test
    public void logoIntoBoxCropAndDesignEditor() {
        // This template's first box is shaped by a mesh, which gives it the layer handle that
        // opens the crop panel.
        EditActivity edit = openFromHome(108);
        ShadowActivity.IntentForResult pick = press(edit, R.id.btnEditImage);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().visible().get();
        assertTrue("logos listed", idleUntil(() -> item(gallery, LogoListAdapter.class, 0) != null, 10000));
        item(gallery, LogoListAdapter.class, 0).performClick();
        // giveBack returns the gallery's result intent, so its logo extras can be checked here.
        Intent picked = giveBack(edit, pick, gallery);
        assertEquals(4, picked.getIntExtra("imageType", -1));
        assertEquals(201, picked.getLongExtra("logoId", -1));
        // The logo's design is attached to the box asynchronously, and its image must exist on
        // disk.
        assertTrue("box holds the logo design", idleUntil(() -> box(edit).getClipDesign() != null, 10000));
        assertTrue(new File(box(edit).getClipDesign().getImagePath()).exists());

        // The colour-layer hint covers the editor until it is tapped away.
        assertEquals(View.VISIBLE, edit.guideView.getVisibility());
        edit.guideView.performClick();
        StickerView boxView = boxView(edit);
        // Handles are found by the drawable resource of their icon. The layer handle is taken as
        // the child right after the edit handle, so this depends on the order of the sticker's
        // children.
        View editHandle = handle(boxView, R.drawable.edit_image_btn_edit);
        View layerHandle = boxView.getChildAt(boxView.indexOfChild(editHandle) + 1);
        // tap maps the handle's centre up to window coordinates, because the sticker and its
        // handles may be moved or rotated.
        tap(layerHandle);
        View transform = edit.tabEditContent.findViewById(R.id.transformView);
        assertTrue("crop panel", idleUntil(transform::isShown, 3000));
        // One drag moves the crop. Done sits in the transform view's parent panel and records a
        // PosTransform crop rect as one history step.
        drag(transform);
        ((View) transform.getParent()).findViewById(R.id.ivDone).performClick();
        idle(300);
        assertTrue(box(edit).getCropRect() instanceof PosTransform);
        edit.findViewById(R.id.btnUndo).performClick();
        // Undo takes the crop back to none, which is null.
        assertTrue("crop undone", idleUntil(() -> box(edit).getCropRect() == null, 5000));
        // Back while cropping closes the panel and drops the move, as its close button does.
        tap(layerHandle);
        assertTrue(idleUntil(transform::isShown, 3000));
        // Fingers spreading from 100 to 110 px apart zoom the crop by 1.1.
        CropPanel crop = ReflectionHelpers.getField(edit, "cropPanel");
        float scale = crop.getCropMatrixValues()[Matrix.MSCALE_X];
        // The two fingers start 100 px apart and end 110 px apart, so the expected change in scale
        // is 110 / 100 = 1.1. The scale is compared as a ratio to the scale before the pinch, so
        // its starting value does not matter.
        pinch(transform, 100, 110);
        assertEquals(1.1f, crop.getCropMatrixValues()[Matrix.MSCALE_X] / scale, 0.001f);
        idle(600);
        drag(transform);
        // Back must close only the panel: the pinch and drag are dropped, so the crop rect stays
        // null and the editor does not finish.
        edit.onBackPressed();
        idle(300);
        assertFalse(transform.isShown());
        assertNull(box(edit).getCropRect());
        assertFalse(edit.isFinishing());

        // Cleared so that peek below finds only the design editor's start, not the crop or gallery
        // ones.
        shadowOf(edit).clearNextStartedActivities();
        tap(editHandle);
        assertTrue(idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null, 10000));
        ShadowActivity.IntentForResult design = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(DesignActivity.class.getName(), design.intent.getComponent().getClassName());
        assertEquals(3, design.intent.getIntExtra("designFromType", -1));
        assertEquals(edit.project.id, design.intent.getLongExtra("projectId", 0));
        // The design editor is told which project and which box to return to, and the clip id ties
        // its result to this box.
        assertEquals(box(edit).id, design.intent.getIntExtra("clipId", -1));
        // Permissions are granted before DesignActivity is built, because it checks them while
        // being set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        DesignActivity designer = Robolectric.buildActivity(DesignActivity.class, design.intent).setup().visible().get();
        idle(2000);
        designer.findViewById(R.id.btnSave).performClick();
        // Saving finishes the design editor. giveBack forwards its result, and the designId in
        // that result must become the box's design.
        long designId = giveBack(edit, design, designer).getLongExtra("designId", 0);
        assertTrue("box takes the saved design", idleUntil(() -> box(edit).getClipDesign().id == designId, 10000));

        // A new home is built and stored in the static field so the saved design can be reopened
        // from its Project tab.
        home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        home.findViewById(R.id.tabProject).performClick();
        idle(300);
        // Cleared after the tab switch so the check below sees only the start caused by tapping
        // the item.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.tvTabDesign).performClick();
        assertTrue(idleUntil(() -> item(home, ProjectDesignAdapter.class, 0) != null, 5000));
        item(home, ProjectDesignAdapter.class, 0).findViewById(R.id.ivImage).performClick();
        assertTrue(idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        // The design item reopens the design editor for a result, so the intent is taken from the
        // for-result queue.
        Intent reopen = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(1, reopen.getIntExtra("designFromType", -1));
        assertEquals(4, reopen.getIntExtra("activityType", -1));
        DesignActivity again = Robolectric.buildActivity(DesignActivity.class, reopen).setup().get();
        // The design loads asynchronously after setup, so this waits for it before comparing ids.
        assertTrue(idleUntil(() -> again.design != null, 5000));
        assertEquals(designId, again.design.id);
    }

    /**
     * Job 14: a symbol becomes an image sticker, doodle and brush strokes become stickers; a paid
     * symbol, a pro font and a paid brush ask for VIP instead.
     */
    @Test
    public void stickersWithVipGates() {
        EditActivity edit = openFromHome(101);
        ShadowActivity.IntentForResult pick = press(edit, R.id.btnEditAdd);
        // The add button opens the gallery with fromType 1, while the image button uses 0.
        assertEquals(1, pick.intent.getIntExtra("fromType", -1));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().visible().get();
        gallery.findViewById(R.id.tvTab2).performClick();
        // tvTab2 switches the gallery to its symbols list. Position 2 is expected to be paid and
        // position 0 free.
        assertTrue(idleUntil(() -> item(gallery, SymbolListAdapter.class, 2) != null, 10000));
        item(gallery, SymbolListAdapter.class, 2).performClick();
        idle(100);
        assertEquals(VipActivity.class.getName(), startedClass(gallery));
        item(gallery, SymbolListAdapter.class, 0).performClick();
        // The free symbol comes back with imageType 5 and becomes an ImageClip sticker.
        assertEquals(5, giveBack(edit, pick, gallery).getIntExtra("imageType", -1));
        assertTrue("image sticker", idleUntil(() -> stickers(edit, ImageClip.class) == 1, 10000));

        // A pro font: done opens the VIP page and the panel stays; the default font closes it.
        addText(edit, "Pro");
        StickerView textView = sticker(edit, TextClip.class);
        tap(handle(textView, R.drawable.edit_image_btn_edit));
        assertTrue(idleUntil(() -> item(edit, FontSourceAdapter.class, 2) != null, 10000));
        // The tap is repeated inside the poll, because the pro font may still be downloading when
        // it is first clicked. The loop ends once the text reports a pro typeface.
        assertTrue("pro font downloaded and set", idleUntil(() -> {
            item(edit, FontSourceAdapter.class, 2).performClick();
            return text(edit).textExtra.typefacePro;
        }, 10000));
        // panel returns the shown child of the root that holds contentLayout, so the Done found is
        // the text panel's own.
        panel(edit, R.id.contentLayout).findViewById(R.id.ivDone).performClick();
        idle(100);
        assertEquals(VipActivity.class.getName(), startedClass(edit));
        assertTrue("text panel stays", edit.findViewById(R.id.contentLayout).isShown());
        // Picking the font at position 0 and pressing Done again closes the panel, and the text is
        // no longer pro.
        item(edit, FontSourceAdapter.class, 0).performClick();
        panel(edit, R.id.contentLayout).findViewById(R.id.ivDone).performClick();
        idle(500);
        assertFalse(text(edit).textExtra.typefacePro);

        edit.findViewById(R.id.btnEditDoodle).performClick();
        idle(500);
        // The stroke goes to the first EraserView in the edit content area. drag sends it through
        // the root view, so it is routed the way a finger would be.
        drag(child(edit.tabEditContent, EraserView.class));
        // The lifted stroke brings undo back.
        assertEquals(View.VISIBLE, edit.containerUndo.getVisibility());
        panel(edit, R.id.seekbar1).findViewById(R.id.ivDone).performClick();
        assertTrue("doodle sticker", idleUntil(() -> stickers(edit, DoodleClip.class) == 1, 10000));
        // Its edit handle reopens the panel, which hides the drawn layer; back shows it again.
        StickerView doodle = sticker(edit, DoodleClip.class);
        tap(handle(doodle, R.drawable.edit_image_btn_edit));
        // While the doodle is being edited, its drawn layer is hidden, and it is shown again after
        // back.
        assertTrue(idleUntil(() -> !doodle.getSticker().layer.isVisible(), 5000));
        edit.onBackPressed();
        assertTrue("doodle shown after back", idleUntil(() -> doodle.getSticker().layer.isVisible(), 5000));

        // The brush the panel opens with draws at once: a brush sticker.
        edit.findViewById(R.id.btnEditBrush).performClick();
        assertTrue(idleUntil(() -> item(edit, BrushListAdapter.class, 2) != null, 10000));
        // No brush is picked first: the brush the panel opens with draws at once.
        drag(child(edit.tabEditContent, BrushView.class));
        panel(edit, R.id.brushOptions).findViewById(R.id.ivDone).performClick();
        assertTrue("first brush sticker", idleUntil(() -> stickers(edit, BrushClip.class) == 1, 10000));

        // A paid brush asks to upgrade; its strokes removed, a free brush gives another sticker.
        edit.findViewById(R.id.btnEditBrush).performClick();
        assertTrue(idleUntil(() -> item(edit, BrushListAdapter.class, 2) != null, 10000));
        item(edit, BrushListAdapter.class, 2).performClick();
        idle(1000);
        drag(child(edit.tabEditContent, BrushView.class));
        panel(edit, R.id.brushOptions).findViewById(R.id.ivDone).performClick();
        idle(200);
        // A stroke with the paid brush makes Done show VipBrushDialog. Its cancel leads to a
        // second dialog, and that dialog's tvSure removes the strokes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipBrushDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        item(edit, BrushListAdapter.class, 1).performClick();
        idle(1000);
        drag(child(edit.tabEditContent, BrushView.class));
        panel(edit, R.id.brushOptions).findViewById(R.id.ivDone).performClick();
        assertTrue("brush sticker", idleUntil(() -> stickers(edit, BrushClip.class) == 2, 10000));
        // Since only free brushes made stickers, the save button is still not locked.
        assertFalse(edit.ivSave.isSelected());
    }

    /**
     * Job 16: a background colour is one undoable step and a picked photo can be the background;
     * the template panel downloads template 108
     * and, after the confirm the text sticker asks for, switches to it; the box strip, compare and
     * a colour layer work there; undo goes back to the first template.
     */
    @Test
    public void backgroundColourLayerAndTemplateSwitch() throws Exception {
        EditActivity edit = openFromHome(101);
        addText(edit, "Keep");

        edit.findViewById(R.id.btnEditBg).performClick();
        ColorSwatchView swatch = swatch(edit, 0);
        // Transparent, then original (one tap per frame): undo and redo come back to original,
        // marked as such.
        View background = panel(edit, R.id.tabTransparent);
        // Each press gets its own 100 ms idle, so transparent, original, undo and redo are handled
        // one after another rather than at once.
        for (View press : new View[] {background.findViewById(R.id.tabTransparent),
                background.findViewById(R.id.tabOriginal), edit.btnUndo, edit.btnRedo}) {
            press.performClick();
            idle(100);
        }
        assertEquals(View.VISIBLE, background.findViewById(R.id.ivOriginalSelect).getVisibility());
        assertEquals(View.INVISIBLE, background.findViewById(R.id.ivTransparentSelect).getVisibility());
        swatch.performClick();
        // The colour reaches the project on the render thread before the panel is left.
        assertTrue(idleUntil(() -> edit.project.getBackgroundClip().getColor() == swatch.getColor(), 5000));
        edit.onBackPressed();
        idle(300);
        edit.findViewById(R.id.btnUndo).performClick();
        assertTrue("colour undone", idleUntil(() -> edit.project.getBackgroundClip().getColor() != swatch.getColor(), 5000));
        // A picked photo, cropped to the preview's ratio, becomes the background.
        edit.findViewById(R.id.btnEditBg).performClick();
        idle(300);
        // The first press selects the image tab, and tabImageAdd2 on that tab asks for a photo.
        panel(edit, R.id.tabImage).findViewById(R.id.tabImage).performClick();
        idle(100);
        shadowOf(edit).clearNextStartedActivities();
        panel(edit, R.id.tabImage).findViewById(R.id.tabImageAdd2).performClick();
        idle(100);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(GalleryPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(3, pick.intent.getIntExtra("fromType", -1));
        // The request carries the preview's ratio, 1 for this square template, for the photo
        // screen to crop to.
        assertEquals(1f, pick.intent.getFloatExtra("ratio", 0), 0.01f);
        String photo = writePhoto(edit);
        // The result is delivered directly with a FileItem extra, without building the photo
        // activity.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("fileItem", new FileItem("photo.png", photo)));
        idle(300);
        // Leaving the panel with back is what makes the picked photo the background clip's media.
        edit.onBackPressed();
        assertTrue("image background", idleUntil(() -> edit.project.getBackgroundClip().mediaMetadata != null
                && photo.equals(edit.project.getBackgroundClip().mediaMetadata.filePath), 5000));

        edit.findViewById(R.id.btnEditTemplate).performClick();
        RecyclerView templates = panel(edit, R.id.rvTemplates).findViewById(R.id.rvTemplates);
        assertTrue(idleUntil(() -> {
            // The list is scrolled on every poll, because the holder at position 7 exists only
            // once it has been laid out.
            templates.scrollToPosition(7);
            return item(edit, TemplateListAdapter.class, 7) != null;
        }, 5000));
        item(edit, TemplateListAdapter.class, 7).performClick();
        assertTrue("switch asked", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AskDialog
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        // Template 108 has two boxes, so after the switch there are two box stickers and two
        // entries in the box strip. The text sticker added earlier is carried over.
        assertTrue("switched", idleUntil(() -> edit.project.template.templateId == 108
                && stickers(edit, ImageBoxClip.class) == 2 && edit.tabBoxList.getChildCount() == 2, 15000));
        assertEquals(1, stickers(edit, TextClip.class));
        assertEquals(View.VISIBLE, edit.btnEditColor.getVisibility());
        // The colour-layer hint is tapped away first, because it covers the box strip.
        edit.guideView.performClick();
        edit.tabBoxList.getChildAt(1).performClick();
        assertTrue(idleUntil(() -> edit.tabBoxList.getChildAt(1).isSelected(), 5000));
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t. The stickers are hidden for as long as the compare
        // button is held, and shown again on the up 300 ms later.
        edit.btnContrast.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.INVISIBLE, edit.stickersLayout.getVisibility());
        edit.btnContrast.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, edit.stickersLayout.getVisibility());

        // The second box's colour layer takes a colour; undo clears it, then the template goes back.
        edit.btnEditColor.performClick();
        ColorSwatchView layerSwatch = swatch(edit, 1);
        layerSwatch.performClick();
        idle(300);
        edit.onBackPressed();
        idle(300);
        // Only the second box's colour layer takes the colour. colourLayer matches layers by their
        // index field, not by their position in the list.
        assertEquals(layerSwatch.getColor(), colourLayer(edit, 1).getColor());
        assertFalse(colourLayer(edit, 1).isNoColor());
        assertTrue(colourLayer(edit, 0).isNoColor());
        edit.findViewById(R.id.btnUndo).performClick();
        assertTrue("colour layer undone", idleUntil(() -> colourLayer(edit, 1).isNoColor(), 5000));
        // The second undo takes back the template switch itself: one box, no box strip, no colour
        // button, and the text kept.
        edit.findViewById(R.id.btnUndo).performClick();
        assertTrue("template undone", idleUntil(() -> edit.project.template.templateId == 101
                && stickers(edit, ImageBoxClip.class) == 1 && edit.tabBoxList.getChildCount() == 0, 15000));
        assertEquals(1, stickers(edit, TextClip.class));
        assertEquals(View.GONE, edit.btnEditColor.getVisibility());

        // Leaving right after a box tap shows its guide: the guide's hide, 1.5 s on, finds the
        // editor gone and does nothing.
        edit.findViewById(R.id.btnRedo).performClick();
        assertTrue("template redone", idleUntil(() -> edit.tabBoxList.getChildCount() == 2, 15000));
        edit.tabBoxList.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, edit.lineAssistView.getVisibility());
        // The editor is destroyed while the box guide is still showing. The line below then idles
        // 1600 ms, which is past the 1.5 s delay, so the posted hide has run by the time of the
        // check.
        editor.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.INVISIBLE, edit.lineAssistView.getVisibility());
    }

    /**
     * Job 17: tutorial and preview open; the screenshot saves a JPEG to the gallery; its
     * watermark button, like the editor's watermark, opens the VIP page (vipFromType 2), after
     * which the watermark purchase is offered.
     */
    @Test
    public void tutorialPreviewScreenshotAndWatermark() {
        // Storage access is granted so the screenshot can be saved into the device gallery.
        Device.grantStorage();
        // An animated template gets the play bar (job 12).
        assertEquals(View.VISIBLE, openFromHome(107).binding.rlPlayBar.getVisibility());
        EditActivity edit = openFromHome(101);
        assertEquals(View.GONE, edit.binding.rlPlayBar.getVisibility());

        edit.findViewById(R.id.btnGuide).performClick();
        idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TutorialDialog);
        ShadowDialog.getLatestDialog().dismiss();
        edit.findViewById(R.id.btnPreview).performClick();
        idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DesignPreviewDialog);
        ShadowDialog.getLatestDialog().dismiss();

        edit.findViewById(R.id.iv_screenshot).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof EditScreenshotDialog, 5000));
        Dialog shot = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, shot.findViewById(R.id.watermarkButton).getVisibility());
        shot.findViewById(R.id.btnSave).performClick();
        idle(300);
        // Exactly one file ending in .jpg must reach the gallery after a single save.
        List<File> saved = Device.galleryFiles();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getName().endsWith(".jpg"));
        assertFalse(shot.isShowing());

        edit.findViewById(R.id.iv_screenshot).performClick();
        // This waits for a new screenshot dialog, different from the one already dismissed.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != shot, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.watermarkButton).performClick();
        idle(300);
        // Both the dialog's watermark button and the editor's watermark tab start the VIP page
        // with vipFromType 2. Each check consumes its start.
        assertEquals(2, shadowOf(edit).getNextStartedActivity().getIntExtra("vipFromType", -1));
        edit.binding.tabWatermarkClick.performClick();
        idle(300);
        assertEquals(2, shadowOf(edit).getNextStartedActivity().getIntExtra("vipFromType", -1));
        // Back from the VIP page without buying.
        editor.pause().resume();
        idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WatermarkUnlockDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the template on the home and opens the editor with the intent the home starts. */
    private static EditActivity openFromHome(int templateId) {
        // A new home is built for each call and stored in the static field, which is later used to
        // reach the Project tab.
        home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View[] item = new View[1];
        // The one-element array carries the found view out of the lambda. templateItem scrolls the
        // rows on each miss, so repeated polls move the lists until the item appears.
        assertTrue("template on the home", idleUntil(() -> (item[0] = templateItem(home, templateId)) != null, 15000));
        item[0].performClick();
        assertTrue("editor opened", idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 15000));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), open.getComponent().getClassName());
        // The controller is kept in the static field for later lifecycle calls.
        editor = Robolectric.buildActivity(EditActivity.class, open).setup().visible();
        EditActivity edit = editor.get();
        // The editor is ready once its project has loaded and at least one box sticker exists.
        assertTrue(idleUntil(() -> edit.project != null && stickers(edit, ImageBoxClip.class) > 0, 15000));
        return edit;
    }

    /** The home's item of the template; the rows scroll down while it is not shown. */
    private static View templateItem(Activity activity, int templateId) {
        // indexOfProject is given a probe that carries only the template id.
        TemplateProject probe = new TemplateProject();
        probe.templateId = templateId;
        List<RecyclerView> lists = lists(activity.getWindow().getDecorView(), new ArrayList<>());
        for (RecyclerView list : lists) {
            if (list.getAdapter() instanceof TemplateCategoryAdapter) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(
                        ((TemplateCategoryAdapter) list.getAdapter()).indexOfProject(probe));
                if (holder != null) {
                    return holder.itemView;
                }
            }
        }
        // No category list had the item laid out, so each group list scrolls down by half its
        // height and null is returned for this poll. The next poll looks again.
        for (RecyclerView list : lists) {
            if (list.getAdapter() instanceof TemplateGroupAdapter) {
                list.scrollBy(0, list.getHeight() / 2);
            }
        }
        return null;
    }

    /** Clicks the button and returns the activity it asked a result from. */
    private static ShadowActivity.IntentForResult press(EditActivity edit, int buttonId) {
        // Clearing before the click makes the request the button's own. Clearing after it keeps
        // later peeks from seeing any other starts the click made.
        shadowOf(edit).clearNextStartedActivities();
        edit.findViewById(buttonId).performClick();
        idle(100);
        // This is null if the click started nothing for a result.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).clearNextStartedActivities();
        return request;
    }

    /** Waits for the opened activity to finish and hands its result to the editor. */
    private static Intent giveBack(EditActivity edit, ShadowActivity.IntentForResult request, Activity opened) {
        assertTrue("finished", idleUntil(opened::isFinishing, 15000));
        // Hands the finished activity's code and intent to the editor exactly as it set them.
        // Clearing afterwards hides anything the editor started on receiving the result.
        shadowOf(edit).receiveResult(request.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        shadowOf(edit).clearNextStartedActivities();
        return shadowOf(opened).getResultIntent();
    }

    /**
     * Consumes the start, so the next call returns the start after this one.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Types a text through the editor's text button and closes the text panel. */
    private static void addText(EditActivity edit, String text) {
        // The count before the press makes the wait correct even when text stickers already exist.
        int before = stickers(edit, TextClip.class);
        edit.findViewById(R.id.btnEditText).performClick();
        idle(100);
        // The text input is taken to be the latest dialog to open after the button press.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.textView)).setText(text);
        input.findViewById(R.id.ivDone).performClick();
        assertTrue("text sticker", idleUntil(() -> stickers(edit, TextClip.class) == before + 1, 10000));
        // Back closes the text panel that opens with the new sticker.
        edit.onBackPressed();
        idle(300);
    }

    /** The shown panel (a child of the editor's root layout) holding the view with the id. */
    private static View panel(EditActivity edit, int id) {
        // Only direct children of the root layout are tried. The first one that is shown and holds
        // the id is returned, so a hidden panel holding the same id is skipped.
        ViewGroup root = edit.binding.rootViewLayout;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.isShown() && child.findViewById(id) != null) {
                return child;
            }
        }
        throw new AssertionError("no panel");
    }

    /** A colour swatch of the open background panel, once the colours have loaded. */
    private static ColorSwatchView swatch(EditActivity edit, int index) {
        // The swatches load asynchronously, so this waits until the colour layout has more
        // children than the index asked for.
        assertTrue(idleUntil(() -> ((ViewGroup) panel(edit, R.id.colorLayout).findViewById(R.id.colorLayout))
                .getChildCount() > index, 5000));
        return (ColorSwatchView) ((ViewGroup) panel(edit, R.id.colorLayout).findViewById(R.id.colorLayout)).getChildAt(index);
    }

    private static ImageColorClip colourLayer(EditActivity edit, int index) {
        // Colour layers are matched by their own index field, so their order in the project's list
        // does not matter.
        for (ImageColorClip clip : edit.project.getAllClipsByClass(ImageColorClip.class)) {
            if (clip.index == index) {
                return clip;
            }
        }
        throw new AssertionError("no colour layer " + index);
    }

    /** The item at the position of the first shown list with the adapter type. */
    private static View item(Activity activity, Class<?> adapterType, int position) {
        // Only the first shown list whose adapter has the type is tried. If that list has no
        // holder at the position yet, the result is null, even if another list of the same type
        // has one.
        for (RecyclerView list : lists(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (adapterType.isInstance(list.getAdapter())) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    /**
     * Depth-first, parents before children. Only shown lists are collected, so lists on hidden
     * pages never match.
     */
    private static List<RecyclerView> lists(View view, List<RecyclerView> out) {
        if (view instanceof RecyclerView && view.isShown()) {
            out.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Only direct children are checked. The first child of the type is returned, and deeper views
     * are not searched.
     */
    private static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The sticker's handle that shows the icon. */
    private static View handle(StickerView sticker, int iconRes) {
        // Shadows record the drawable resource that each drawable was created from, so handles are
        // told apart by icon alone.
        for (int i = 0; i < sticker.getChildCount(); i++) {
            View child = sticker.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == iconRes) {
                return child;
            }
        }
        throw new AssertionError("no handle");
    }

    /** A finger tap on the middle of the view, mapped up to its window and sent there. */
    private static void tap(View view) {
        // The point starts at the view's centre in its own coordinates. Each step applies the
        // view's transform matrix, adds its offset in the parent and subtracts the parent's
        // scroll. For example, the centre (50, 20) of a view at left 10 and top 30, in an
        // unscrolled parent, becomes (60, 50). The loop ends at the root, whose parent is not a
        // View.
        float[] at = {view.getWidth() / 2f, view.getHeight() / 2f};
        View v = view;
        while (true) {
            v.getMatrix().mapPoints(at);
            at[0] += v.getLeft();
            at[1] += v.getTop();
            if (!(v.getParent() instanceof View)) {
                break;
            }
            v = (View) v.getParent();
            at[0] -= v.getScrollX();
            at[1] -= v.getScrollY();
        }
        long t = SystemClock.uptimeMillis();
        // Down and up come 50 ms apart at the same point, so the gesture is a tap and not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        idle(100);
    }

    /** Two level fingers on the middle of the view, spreading from one gap to another, then one lifts. */
    private static void pinch(View view, float from, float to) {
        // Pointer index 1 is shifted into the action's pointer-index bits, so the pointer-down and
        // pointer-up events refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // The first event has one finger, and the rest have two. The first two events use the
            // starting gap, and the move and lift use the ending gap. On a view 1000 px wide, the
            // fingers sit at 450 and 550, then at 445 and 555.
            int count = i == 0 ? 1 : 2;
            float gap = i < 2 ? from : to;
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++) {
                properties[p] = new MotionEvent.PointerProperties();
                properties[p].id = p;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = view.getWidth() / 2f + (p == 0 ? -gap : gap) / 2;
                coords[p].y = view.getHeight() / 2f;
            }
            // Events are 20 ms apart. The remaining arguments set meta and button state to none, x
            // and y precision to 1, and device, edge flags, source and flags to zero.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], count, properties, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** A one-finger stroke across the middle of the view, sent through its window. */
    private static void drag(View view) {
        int[] at = new int[2];
        // The start point is in window coordinates because the events go to the root view, which
        // routes them down as a real finger's would.
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        // The stroke starts 20% across, at mid height. Ten moves of 5% of the width and 1 px each
        // end at 70% across and 10 px down, where the finger lifts. For a view 1000 px wide at
        // window x 0, it runs from 200 to 700.
        float x = at[0] + view.getWidth() * 0.2f;
        float y = at[1] + view.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x + i * view.getWidth() * 0.05f, y + i, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + view.getWidth() * 0.5f, y + 10, 0));
        idle(100);
    }

    private static String writePhoto(Activity activity) throws Exception {
        // A plain 300 × 200 red picture. Its ratio differs from a square box.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Every call writes the same file in the activity's cache, replacing the last one.
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static int stickers(EditActivity edit, Class<?> clipType) {
        int n = 0;
        for (int i = 0; i < edit.stickersLayout.getChildCount(); i++) {
            View v = edit.stickersLayout.getChildAt(i);
            // The clip's class must match exactly, so subclasses of the type are not counted.
            if (v instanceof StickerView && ((StickerView) v).getSticker().clip.getClass() == clipType) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first sticker whose clip is exactly of the type, in layout order. It fails the
     * test if there is none.
     */
    private static StickerView sticker(EditActivity edit, Class<?> clipType) {
        for (int i = 0; i < edit.stickersLayout.getChildCount(); i++) {
            View v = edit.stickersLayout.getChildAt(i);
            if (v instanceof StickerView && ((StickerView) v).getSticker().clip.getClass() == clipType) {
                return (StickerView) v;
            }
        }
        throw new AssertionError("no " + clipType.getSimpleName());
    }

    /** The view of the first box. */
    private static StickerView boxView(EditActivity edit) {
        for (int i = 0; i < edit.stickersLayout.getChildCount(); i++) {
            View v = edit.stickersLayout.getChildAt(i);
            // The first box is the one whose clip index is 0, whatever its position among the
            // stickers.
            if (v instanceof StickerView && ((StickerView) v).getSticker().clip instanceof ImageBoxClip
                    && ((ImageBoxClip) ((StickerView) v).getSticker().clip).index == 0) {
                return (StickerView) v;
            }
        }
        throw new AssertionError("no box");
    }

    private static ImageBoxClip box(EditActivity edit) {
        // Read again on every call, so the result reflects the clip after undo, redo or a template
        // switch.
        return (ImageBoxClip) boxView(edit).getSticker().clip;
    }

    private static TextClip text(EditActivity edit) {
        // Reads the first text sticker's clip. It fails the test if there is no text sticker.
        return (TextClip) sticker(edit, TextClip.class).getSticker().clip;
    }
}
