package prilaren.com.pack.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;
import com.prilaren.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import prilaren.com.pack.activity.CropActivity;
import prilaren.com.pack.activity.CutoutActivity;
import prilaren.com.pack.activity.gallery.GalleryPhotoActivity;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.dialog.GuideEraserDialog;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.view.colorView.ColorSwatchView;
import testsupport.AppTests;
import testsupport.Device;

/**
 * The design editor's tools for the selected layer (jobs 38 to 41): the adjust, filter, colour,
 * opacity, outline, shadow and feather panels, crop, flip and copy, the eraser with its automatic
 * cut-out, and a cutout template filled with the user's own photo.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignLayerToolsTest extends AppTests {

    /** Runs the main looper with its clock moving, for the editor's delayed posts and animations. */
    private static void run(long millis) {
        runUntil(() -> false, millis);
    }

    private static boolean runUntil(BooleanSupplier condition, long millis) {
        return idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, millis);
    }

    private static View shown(Activity activity, int id) {
        View found = shown(activity.getWindow().getDecorView(), id);
        assertNotNull("no shown view " + activity.getResources().getResourceEntryName(id), found);
        return found;
    }

    /** Clicks the shown view with the id; the editor drops clicks closer than 250 ms. */
    private static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shown(activity, id).performClick();
        run(200);
    }

    /** A finger drag of the seek bar to the value. */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        run(200);
    }

    private static ClipBase layer(DesignActivity design) {
        return design.design.clipStickers.getChildren().get(0);
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        runUntil(() -> (request[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 5000);
        return request[0];
    }

    /** Home "+" -> New canvas -> Next: the editor on a blank design, with one photo from the gallery. */
    private static DesignActivity openCanvasWithPhoto() throws Exception {
        Device.addPhoto("box.png", 200, 160);
        DesignActivity design = openNewCanvas();
        run(300);
        tap(design, R.id.btnEditGraphic);
        pickFromGallery(design, 1, 1);
        run(500);
        assertTrue(layer(design) instanceof GraphicClip);
        return design;
    }

    /** The filter list of the open filter panel, laid out, once its filters are there. */
    private static RecyclerView filterList(DesignActivity design) {
        RecyclerView list = (RecyclerView) shown(design, R.id.rvList);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 3, 3000));
        list.measure(1080, 400);
        list.layout(0, 0, 1080, 400);
        return list;
    }

    /**
     * Job 38: each panel of the photo's toolbar changes the layer, and each is one history step that
     * undo takes back in turn and redo brings back; the design's info is saved with them.
     */
    @Test
    public void layerPanelsApplyAndUndo() throws Exception {
        DesignActivity design = openCanvasWithPhoto();
        tap(design, R.id.btnEditAdjust);
        drag((SeekBar) shown(design, R.id.seekBar), 150);
        tap(design, R.id.ivDone);

        tap(design, R.id.btnEditFilters);
        filterList(design).findViewHolderForAdapterPosition(1).itemView.performClick();
        File lut = new File(StorageDirs.getInstance().getImagesDir() + "filter/lut_warm.png");
        assertTrue(runUntil(() -> "Warm".equals(nameOf(layer(design))), 5000));
        assertTrue(lut.isFile());
        drag(design.binding.sbFunction, 50);
        assertEquals(0.5f, layer(design).getFilter().currLutPercent, 0.01f);
        tap(design, R.id.ivDone);

        tap(design, R.id.btnEditColorGraphics);
        ColorSwatchView colour = (ColorSwatchView) ((ViewGroup) shown(design, R.id.colorLayout)).getChildAt(3);
        colour.performClick();
        tap(design, R.id.btnEcBack);

        tap(design, R.id.btnEditOpacityGraphics);
        drag((SeekBar) shown(design, R.id.seekbar), 40);
        tap(design, R.id.ivDone);

        tap(design, R.id.btnEditOutlineGraphics);
        drag((SeekBar) shown(design, R.id.seekbar), 70);
        tap(design, R.id.ivDone);

        tap(design, R.id.btnEditShadowGraphics);
        ColorSwatchView shadow = (ColorSwatchView) ((ViewGroup) shown(design, R.id.presetColorContainer)).getChildAt(2);
        shadow.performClick();
        tap(design, R.id.ivDone);

        tap(design, R.id.btnEditFeatherGraphics);
        drag((SeekBar) shown(design, R.id.seekbar), 60);
        tap(design, R.id.ivDone);

        // Newest first: what each step sets, read from the layer.
        List<Function<ClipBase, Object>> steps = List.of(
                c -> c.featherParams == null ? null : c.featherParams.feather,
                c -> c.shadowParams == null ? null : c.shadowParams.color,
                c -> c.outlineParams == null ? null : c.outlineParams.sizePro,
                c -> c.visibilityParams.opacity,
                c -> c.overlayColor,
                DesignLayerToolsTest::nameOf,
                c -> c.getAdjust() == null ? null : c.getAdjust().brightness);
        List<Object> applied = new ArrayList<>();
        for (Function<ClipBase, Object> step : steps) {
            applied.add(step.apply(layer(design)));
        }
        assertEquals(List.of(60, shadow.getColor(), 70, 0.4f, colour.getColor(), "Warm", 150), applied);
        // Undo and redo reach some params on the render thread, so each check waits for its step.
        for (int i = 0; i < steps.size(); i++) {
            tap(design, R.id.btnUndo);
            Function<ClipBase, Object> step = steps.get(i);
            Object was = applied.get(i);
            runUntil(() -> !Objects.equals(was, step.apply(layer(design))), 3000);
            Object undone = steps.get(i).apply(layer(design));
            assertNotEquals("undo " + i, applied.get(i), undone);
            if (i + 1 < steps.size()) {
                assertEquals("undo " + i + " only", applied.get(i + 1), steps.get(i + 1).apply(layer(design)));
            }
        }
        for (int i = steps.size() - 1; i >= 0; i--) {
            tap(design, R.id.btnRedo);
            Function<ClipBase, Object> step = steps.get(i);
            Object was = applied.get(i);
            runUntil(() -> Objects.equals(was, step.apply(layer(design))), 3000);
            assertEquals("redo " + i, applied.get(i), steps.get(i).apply(layer(design)));
        }
        run(1000);
        ClipBase saved = JsonUtils.readValue(new File(TempDesign.getTempInfoPath()), TempDesign.class)
                .clipStickers.getChildren().get(0);
        assertEquals(60, saved.featherParams.feather);
        assertEquals("Warm", nameOf(saved));
    }

    private static String nameOf(ClipBase clip) {
        return clip.getFilter() == null ? null : clip.getFilter().name;
    }

    /**
     * Job 38's gate: a paid filter is downloaded and previewed, but Done without VIP opens the VIP
     * page and keeps the panel; closing it puts the layer's filter back.
     */
    @Test
    public void paidFilterNeedsVip() throws Exception {
        DesignActivity design = openCanvasWithPhoto();
        tap(design, R.id.btnEditFilters);
        filterList(design).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(runUntil(() -> "Film".equals(nameOf(layer(design))), 5000));
        while (shadowOf(design).getNextStartedActivity() != null) {
            // earlier starts
        }
        tap(design, R.id.ivDone);
        assertEquals(VipActivity.class.getName(), shadowOf(design).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(design, R.id.rvList).isShown());
        tap(design, R.id.ivClose);
        assertTrue(layer(design).getFilter().isNoneFilter());
    }

    /**
     * Job 39: Crop renders the layer for CropActivity, whose 1:1 crop comes back as a square image
     * on the layer (a closed crop keeps the layer and its adjustment); flip and copy act on the
     * layer too, and each is undone in history.
     */
    @Test
    public void cropFlipAndCopy() throws Exception {
        DesignActivity design = openCanvasWithPhoto();
        tap(design, R.id.btnEditAdjust);
        drag((SeekBar) shown(design, R.id.seekBar), 150);
        tap(design, R.id.ivDone);
        String photo = ((GraphicClip) layer(design)).getMediaMetadata().filePath;
        while (shadowOf(design).getNextStartedActivityForResult() != null) {
            // the gallery's request
        }
        // A crop closed without Done changes nothing, and Crop works again after it.
        tap(design, R.id.btnEditCrop);
        ShadowActivity.IntentForResult closed = nextForResult(design);
        CropActivity cancelled = Robolectric.buildActivity(CropActivity.class, closed.intent).setup().get();
        run(500);
        cancelled.findViewById(R.id.ivClose).performClick();
        shadowOf(design).receiveResult(closed.intent, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        run(500);
        assertEquals(photo, ((GraphicClip) layer(design)).getMediaMetadata().filePath);
        assertEquals(150, layer(design).getAdjust().brightness);
        tap(design, R.id.btnEditCrop);
        ShadowActivity.IntentForResult request = nextForResult(design);
        assertNotNull(request);
        assertEquals(CropActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(2, request.intent.getIntExtra("activityType", 0));
        assertTrue(new File(request.intent.getStringExtra("bitmapPath")).isFile());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        run(500);
        crop.findViewById(R.id.btn1_1).performClick();
        crop.findViewById(R.id.ivDone).performClick();
        assertTrue(runUntil(crop::isFinishing, 3000));
        shadowOf(design).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        run(1500);
        String cropped = ((GraphicClip) layer(design)).getMediaMetadata().filePath;
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, size);
        assertEquals(size.outWidth, size.outHeight, 2);
        tap(design, R.id.btnUndo);
        assertEquals(photo, ((GraphicClip) layer(design)).getMediaMetadata().filePath);
        tap(design, R.id.btnRedo);
        assertEquals(cropped, ((GraphicClip) layer(design)).getMediaMetadata().filePath);

        tap(design, R.id.btnHFlip);
        assertTrue(layer(design).visibilityParams.hFlip);
        tap(design, R.id.btnUndo);
        assertFalse(layer(design).visibilityParams.hFlip);

        tap(design, R.id.btnCopy);
        List<ClipBase> layers = design.design.clipStickers.getChildren();
        assertEquals(2, layers.size());
        assertEquals(cropped, ((GraphicClip) layers.get(1)).getMediaMetadata().filePath);
        assertTrue(layers.get(1).visibilityParams.area.x > layers.get(0).visibilityParams.area.x);
        tap(design, R.id.btnUndo);
        assertEquals(1, design.design.clipStickers.getChildren().size());
    }

    /**
     * Job 40: the eraser's Auto cuts the layer out with the segmentation stand-in and Done keeps
     * the mask on the layer (one history step); its help opens the guide, and the smart-edge
     * setting carries over to the next session.
     */
    @Test
    public void eraserAutoCutout() throws Exception {
        DesignActivity design = openCanvasWithPhoto();
        tap(design, R.id.btnEditEraser);
        // The settings open by themselves on the first sessions; switch the smart edge on.
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(settings.isShowing());
        settings.getContentView().findViewById(R.id.swOff).performClick();
        settings.getContentView().performClick();
        assertFalse(settings.isShowing());
        tap(design, R.id.ivHelp);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideEraserDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("How to erase"));
        ShadowDialog.getLatestDialog().dismiss();

        File cutouts = new File(StorageDirs.getInstance().getImagesDir(), "images/cutout");
        int before = cutouts.list() == null ? 0 : cutouts.list().length;
        tap(design, R.id.btnEditAuto);
        assertTrue(runUntil(() -> cutouts.list() != null && cutouts.list().length > before, 10000));
        run(500);
        tap(design, R.id.ivDone);
        String mask = layer(design).eraserParams.erasePath;
        assertEquals(cutouts.getPath(), new File(mask).getParent());
        assertTrue(new File(mask).isFile());
        assertTrue(layer(design).eraserParams.isSmart);
        tap(design, R.id.btnUndo);
        assertNull(layer(design).eraserParams);
        tap(design, R.id.btnRedo);
        assertEquals(mask, layer(design).eraserParams.erasePath);

        tap(design, R.id.btnEditEraser);
        settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(settings.isShowing());
        assertEquals(View.VISIBLE, settings.getContentView().findViewById(R.id.swOn).getVisibility());
    }

    /**
     * Job 41: a cutout template from the home's design tab opens with a Replace button on its
     * photo; the user's photo goes through the cut-out screen and becomes the layer, with the cut
     * mask, as one history step.
     */
    @Test
    public void cutoutTemplateTakesOwnPhoto() throws Exception {
        Device.addPhoto("box.png", 200, 160);
        MainActivity main = openHome();
        main.findViewById(R.id.ll_design).performClick();
        idle(500);
        View home = layOut(main.getWindow().getDecorView());
        ((RecyclerView) main.findViewById(R.id.rvTabs)).getChildAt(2).performClick();
        idle(200);
        home.layout(0, 0, 1080, 1920);
        RecyclerView groups = main.findViewById(R.id.rvGroups);
        ((RecyclerView) groups.getChildAt(0).findViewById(R.id.rvLogo)).getChildAt(0).performClick();
        DesignActivity design = Robolectric.buildActivity(DesignActivity.class, started(main)).setup().get();
        run(2000);
        shadowOf(design.getApplication()).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        GraphicClip placeholder = (GraphicClip) layer(design);
        assertTrue(placeholder.canReplace);
        String before = placeholder.getMediaMetadata().filePath;

        ViewGroup root = design.binding.getRoot();
        View replace = root.getChildAt(root.getChildCount() - 1);
        assertEquals(List.of("Replace"), texts(replace));
        while (shadowOf(design).getNextStartedActivity() != null) {
            // earlier starts
        }
        replace.performClick();
        run(300);
        Intent pick = shadowOf(design).getNextStartedActivity();
        assertEquals(GalleryPhotoActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(10, pick.getIntExtra("fromType", -1));
        GalleryPhotoActivity gallery = open(GalleryPhotoActivity.class, pick);
        clickItem(gallery.findViewById(R.id.rvFileItem), 1);
        Intent open = started(gallery);
        assertEquals(CutoutActivity.class.getName(), open.getComponent().getClassName());

        ShadowChoreographer.setPaused(true);
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, open).setup().get();
        assertTrue(runUntil(() -> ((ImageView) cutout.findViewById(R.id.ivCutout)).getDrawable() != null, 15000));
        cutout.findViewById(R.id.add_btn).performClick();
        run(1500);
        assertTrue(cutout.isFinishing());

        GraphicClip filled = (GraphicClip) layer(design);
        assertNotEquals(before, filled.getMediaMetadata().filePath);
        assertFalse(filled.canReplace);
        assertNull(replace.getParent());
        assertTrue(new File(filled.eraserParams.erasePath).isFile());
        tap(design, R.id.btnUndo);
        assertEquals(before, ((GraphicClip) layer(design)).getMediaMetadata().filePath);
    }
}
