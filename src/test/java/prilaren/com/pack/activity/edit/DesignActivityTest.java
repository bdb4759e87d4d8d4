package prilaren.com.pack.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;

import com.mockupfor.everything.R;
import com.prilaren.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.activity.CanvasSizeActivity;
import prilaren.com.pack.activity.DesignShareActivity;
import prilaren.com.pack.activity.gallery.GalleryActivity;
import prilaren.com.pack.activity.gallery.GalleryPhotoActivity;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.billing.BillingHelper;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.dialog.AskCloseDialog;
import prilaren.com.pack.dialog.VipBrushDialog;
import prilaren.com.pack.helper.history.ClipOperator;
import prilaren.com.pack.view.TouchPointView;
import prilaren.com.pack.view.colorView.ColorSwatchView;
import testsupport.AppTests;
import testsupport.Device;

/**
 * The design editor as the user reaches it: the home's "+" menu, the canvas size screen, then
 * DesignActivity with its menus, panels, gallery results, history and leave prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignActivityTest extends AppTests {

    /**
     * Each test has its own app folders (SplashActivity sets them at a real start) and no designs
     * saved by an earlier test.
     */
    @Before
    public void setUp() {
        StorageDirs.getInstance().initDirs();
        removeSavedWork();
    }

    /** Home "+" menu, "New canvas": the canvas size screen it opens. */
    private static CanvasSizeActivity openCanvasSize() {
        CanvasSizeActivity canvas = openFromHome(CanvasSizeActivity.class, R.id.iv_add, R.id.rl_new_canvas);
        idle(700);
        return canvas;
    }

    /** Clicks the shown view with the id; the editor drops clicks closer than 250 ms. */
    private static void tap(Activity activity, int id) {
        idle(300);
        View view = shown(activity.getWindow().getDecorView(), id);
        assertNotNull("no shown view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle(300);
    }

    /** Taps the list's item and lets the editor take it. */
    private static void choose(RecyclerView list, int position) {
        clickItem(list, position);
        idle(300);
    }

    private static List<ClipBase> layers(DesignActivity activity) {
        return activity.design.clipStickers.getChildren();
    }

    private static int stickerViews(DesignActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.layerStickers)).getChildCount();
    }

    /** btnEditText, the text typed in the input dialog, Done: the text panel is open on it. */
    private static void addText(DesignActivity design, String text) {
        tap(design, R.id.btnEditText);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.textView)).setText(text);
        input.findViewById(R.id.ivDone).performClick();
        idle(1000);
        // The layer is added on the render thread, which reports the edit when it is in.
        assertTrue(idleUntil(() -> ReflectionHelpers.<Boolean>getField(design, "hasChanges"), 5000));
    }

    /** The text panel's shadow setting name, then the menu's row with the name. */
    private static void shadowSetting(DesignActivity design, String name) {
        tap(design, R.id.ivImage3);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        views(menu).stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().equals(name))
                .findFirst().get().performClick();
        idle(300);
    }

    /** Opens the gallery from the editor's button and picks the page's item (0 symbols, 1 photos). */
    private static GalleryActivity pick(DesignActivity design, int buttonId, int page, int position) {
        tap(design, buttonId);
        return pickFromGallery(design, page, position);
    }

    /** A finger stroke over the panel's touch canvas. */
    private static void stroke(DesignActivity design) {
        View canvas = null;
        for (View v : views(design.findViewById(R.id.tabEditContent))) {
            if (v instanceof TouchPointView && v.isShown()) {
                canvas = v;
            }
        }
        float[][] points = {{40, 40}, {80, 90}, {120, 130}, {160, 150}, {200, 200}};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20L, action, points[i][0], points[i][1], 0);
            canvas.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(300);
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next request for a result that starts the class, within 10 s; earlier ones are passed. */
    private static ShadowActivity.IntentForResult requested(Activity activity, Class<?> type) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next == null) {
                idle(100);
            } else if (next.intent.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Job 32: a custom size and a colour on the canvas screen become the new design. */
    @Test
    public void newCanvasTakesCustomSizeAndColour() throws Exception {
        CanvasSizeActivity canvas = openCanvasSize();
        choose(canvas.findViewById(R.id.rvSize), 0);
        Dialog sizeDialog = ShadowDialog.getLatestDialog();
        // Width: four deletes, then 1200; Next moves to the height: 800. ButterKnife takes one
        // click per looper turn.
        for (int id : new int[]{R.id.tvDelete, R.id.tvDelete, R.id.tvDelete, R.id.tvDelete, R.id.tv1, R.id.tv2,
                R.id.tv0, R.id.tv0, R.id.tvNext, R.id.tvDelete, R.id.tvDelete, R.id.tvDelete, R.id.tvDelete,
                R.id.tv8, R.id.tv0, R.id.tv0, R.id.ivDone}) {
            sizeDialog.findViewById(id).performClick();
            idle(0);
        }
        assertFalse(sizeDialog.isShowing());
        ViewGroup colours = canvas.findViewById(R.id.colorLayout);
        colours.getChildAt(2).performClick();
        int colour = ((ColorSwatchView) colours.getChildAt(2)).getColor();
        // The picker's HSB tab: its hue bar shows the hues (four points along it, four colours).
        canvas.findViewById(R.id.ivModulation).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tabHSB).performClick();
        View hueBar = layOut(picker.getWindow().getDecorView()).findViewById(R.id.sb_color_1);
        Bitmap bar = Bitmap.createBitmap(hueBar.getWidth(), hueBar.getHeight(), Bitmap.Config.ARGB_8888);
        hueBar.draw(new android.graphics.Canvas(bar));
        assertTrue(Arrays.stream(new int[]{1, 3, 5, 7}).map(i -> bar.getPixel(bar.getWidth() * i / 8, bar.getHeight() / 2))
                .distinct().count() >= 3);
        picker.findViewById(R.id.ivCancel).performClick();
        canvas.findViewById(R.id.tvNext).performClick();

        Intent intent = shadowOf(canvas).peekNextStartedActivity();
        assertEquals(4, intent.getIntExtra("designFromType", -1));
        assertEquals(3, intent.getIntExtra("activityType", -1));
        assertFalse(intent.getBooleanExtra("emptyDesign", true));
        assertTrue(canvas.isFinishing());
        TempDesign saved = JsonUtils.readValue(new File(intent.getStringExtra("designJsonPath")), TempDesign.class);
        assertEquals(1200, saved.prw);
        assertEquals(800, saved.prh);

        DesignActivity design = open(DesignActivity.class, shadowOf(canvas).getNextStartedActivity());
        idle(1200);
        ImageColorClip background = design.design.getAllClipsByClass(ImageColorClip.class).get(0);
        assertEquals(colour, background.color);
        assertEquals(1.5f, design.design.prw * 1f / design.design.prh, 0.02f);
        // With nothing selected the bottom menu offers only the adding tools.
        assertEquals(List.of("Text", "Graphic", "Background", "Doodle", "Brush"), texts(design.findViewById(R.id.bottomMenu)));
    }

    /**
     * Jobs 33 and 34: a text styled in its panel (a font from the server, colour, shadow) is one
     * history step that undo takes away and redo brings back; the editor saves each change to the
     * design's info and lists the layer.
     */
    @Test
    public void styledTextIsUndoneRedoneAndSaved() throws Exception {
        DesignActivity design = openNewCanvas();
        addText(design, "Hello");
        View root = design.getWindow().getDecorView();
        RecyclerView fonts = (RecyclerView) shown(root, R.id.rvFont);
        choose(fonts, 1);
        File fontFile = new File(StorageDirs.getInstance().getBaseDir() + "/.font/staatliches_regular.ttf");
        assertTrue(idleUntil(fontFile::exists, 5000));
        idle(300);
        choose(fonts, 1);
        RecyclerView tabs = (RecyclerView) shown(root, R.id.rvTab);
        choose(tabs, 1);
        ViewGroup swatches = (ViewGroup) shown(root, R.id.colorLayout);
        swatches.getChildAt(3).performClick();
        int colour = ((ColorSwatchView) swatches.getChildAt(3)).getColor();
        choose(tabs, 4);
        swatches.getChildAt(5).performClick();
        int shadow = ((ColorSwatchView) swatches.getChildAt(5)).getColor();
        // The angle dragged to 200 stays 200 after Opacity and back to Angle.
        shadowSetting(design, "Angle");
        SeekBar angle = (SeekBar) shown(root, R.id.seekbar3);
        Bundle to200 = new Bundle();
        to200.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, 200);
        angle.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, to200);
        shadowSetting(design, "Opacity");
        shadowSetting(design, "Angle");
        assertEquals(200, angle.getProgress());
        tap(design, R.id.ivDone);

        TextClip text = (TextClip) layers(design).get(0);
        assertEquals("Hello", text.textExtra.text);
        assertEquals("Staatliches", text.textExtra.typefaceName);
        assertEquals(colour, text.textExtra.colorColor);
        assertEquals(shadow, text.textExtra.shadowColor);
        assertEquals(200, text.textExtra.shadowAngle);
        assertEquals(1, stickerViews(design));

        tap(design, R.id.btnUndo);
        assertTrue(layers(design).isEmpty());
        assertEquals(0, stickerViews(design));
        tap(design, R.id.btnRedo);
        text = (TextClip) layers(design).get(0);
        assertEquals(colour, text.textExtra.colorColor);
        assertEquals(shadow, text.textExtra.shadowColor);
        assertEquals(1, stickerViews(design));

        TempDesign saved = JsonUtils.readValue(new File(TempDesign.getTempInfoPath()), TempDesign.class);
        assertEquals("Hello", saved.getAllClipsByClass(TextClip.class).get(0).textExtra.text);

        tap(design, R.id.btnLayer);
        RecyclerView layerList = design.findViewById(R.id.rvListLayers);
        assertEquals(View.VISIBLE, layerList.getVisibility());
        assertEquals(1, layerList.getAdapter().getItemCount());
    }

    /**
     * Job 35: a photo and a symbol from the gallery become layers, the symbol menu's Replace swaps
     * the symbol in place, and a paid symbol sends the user to the VIP page instead.
     */
    @Test
    public void photoAndSymbolsFromGallery() throws Exception {
        Device.addPhoto("box.png", 200, 160);
        DesignActivity design = openNewCanvas();
        pick(design, R.id.btnEditGraphic, 1, 1);
        GraphicClip photo = (GraphicClip) layers(design).get(0);
        assertEquals(200, BitmapFactory.decodeFile(photo.getMediaMetadata().filePath).getWidth());
        assertEquals(View.VISIBLE, design.findViewById(R.id.graphicsMenu).getVisibility());

        tap(design, R.id.graphicsMenuBack);
        pick(design, R.id.btnEditGraphic, 0, 0);
        SymbolClip star = (SymbolClip) layers(design).get(1);
        assertTrue(star.replaceMediaMetadata.filePath.endsWith("star.png"));
        assertEquals(View.VISIBLE, design.findViewById(R.id.symbolMenu).getVisibility());
        assertEquals(2, stickerViews(design));

        pick(design, R.id.btnEditReplace, 0, 1);
        assertEquals(2, layers(design).size());
        SymbolClip replaced = (SymbolClip) layers(design).get(1);
        assertEquals(star.id, replaced.id);
        assertTrue(replaced.replaceMediaMetadata.filePath.endsWith("heart.png"));

        GalleryActivity paid = pick(design, R.id.btnEditReplace, 0, 2);
        assertFalse(paid.isFinishing());
        assertEquals(VipActivity.class.getName(), nextStarted(paid).getComponent().getClassName());
        assertTrue(((SymbolClip) layers(design).get(1)).replaceMediaMetadata.filePath.endsWith("heart.png"));

        tap(design, R.id.btnUndo);
        assertTrue(((SymbolClip) layers(design).get(1)).replaceMediaMetadata.filePath.endsWith("star.png"));
    }

    /**
     * Job 36: a doodle stroke and brush strokes each become a layer (the first brush ships with the
     * app, the next is downloaded from the server on its tap); a paid brush asks for VIP before
     * anything is added.
     */
    @Test
    public void doodleAndBrushStrokesBecomeLayers() throws Exception {
        DesignActivity design = openNewCanvas();
        tap(design, R.id.btnEditDoodle);
        stroke(design);
        tap(design, R.id.ivDone);
        DoodleClip doodle = (DoodleClip) layers(design).get(0);
        assertStrokeImage(doodle.getMediaMetadata().filePath);

        // The brush the panel opens with draws at once.
        tap(design, R.id.btnEditBrush);
        RecyclerView brushes = (RecyclerView) shown(design.getWindow().getDecorView(), R.id.rvBrushes);
        assertTrue(idleUntil(() -> brushes.getAdapter().getItemCount() == 3, 5000));
        stroke(design);
        tap(design, R.id.ivDone);
        assertStrokeImage(((BrushClip) layers(design).get(1)).getMediaMetadata().filePath);

        tap(design, R.id.btnEditBrush);
        choose(brushes, 1);
        idle(1500);
        stroke(design);
        tap(design, R.id.ivDone);
        BrushClip brush = (BrushClip) layers(design).get(2);
        assertTrue(new File(brush.getMediaMetadata().filePath).exists());
        assertEquals(3, stickerViews(design));
        tap(design, R.id.btnUndo);
        assertEquals(2, layers(design).size());

        tap(design, R.id.btnEditBrush);
        choose(brushes, 2);
        idle(1500);
        stroke(design);
        tap(design, R.id.ivDone);
        Dialog vipBrush = ShadowDialog.getLatestDialog();
        assertTrue(vipBrush instanceof VipBrushDialog);
        vipBrush.findViewById(R.id.btnConfirm).performClick();
        idle(300);
        assertEquals(VipActivity.class.getName(), nextStarted(design).getComponent().getClassName());
        assertEquals(2, layers(design).size());
    }

    /** A stroke's layer image: a PNG, clear in the corner beside the diagonal stroke, drawn on. */
    private static void assertStrokeImage(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap image = BitmapFactory.decodeFile(path, o);
        assertEquals("image/png", o.outMimeType);
        assertEquals(0, Color.alpha(image.getPixel(0, 0)));
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(p -> Color.alpha(p) == 255));
    }

    /**
     * Job 37: the background panel's colour and 16:9 ratio change the canvas and are one history
     * step; its image tab asks the photo gallery for a background.
     */
    @Test
    public void backgroundColourAndRatio() throws Exception {
        DesignActivity design = openNewCanvas();
        View canvas = design.findViewById(R.id.tabContent);
        assertEquals(1f, canvas.getWidth() * 1f / canvas.getHeight(), 0.02f);
        tap(design, R.id.btnEditBg);
        tap(design, R.id.tabColor);
        ViewGroup swatches = (ViewGroup) shown(design.getWindow().getDecorView(), R.id.colorLayout);
        swatches.getChildAt(2).performClick();
        int colour = ((ColorSwatchView) swatches.getChildAt(2)).getColor();
        tap(design, R.id.tabRatio);
        tap(design, R.id.btn16_9);
        idle(1000);
        tap(design, R.id.btnEcBack);

        ImageColorClip background = design.design.getAllClipsByClass(ImageColorClip.class).get(0);
        assertEquals(colour, background.color);
        assertEquals(16 / 9f, background.bgRatio, 0.01f);
        assertEquals(16 / 9f, design.design.prw * 1f / design.design.prh, 0.05f);
        assertEquals(16 / 9f, canvas.getWidth() * 1f / canvas.getHeight(), 0.05f);

        tap(design, R.id.btnUndo);
        idle(1000);
        background = design.design.getAllClipsByClass(ImageColorClip.class).get(0);
        assertTrue(background.isNoColor());
        assertEquals(1f, canvas.getWidth() * 1f / canvas.getHeight(), 0.02f);

        tap(design, R.id.btnEditBg);
        tap(design, R.id.tabImage);
        tap(design, R.id.tabImageAdd2);
        ShadowActivity.IntentForResult photo = requested(design, GalleryPhotoActivity.class);
        assertEquals(5, photo.intent.getIntExtra("fromType", -1));
    }

    /**
     * Job 42 and the design's way back: Save exports the design as a PNG into the gallery folder
     * and opens the result page; the result page's OK closes the editor with the design's id, and
     * the design reopened from the Project tab shows the same layers.
     */
    @Test
    public void savedDesignGoesToGalleryAndReopensFromProjects() throws Exception {
        Device.addPhoto("box.png", 200, 160);
        DesignActivity design = openNewCanvas();
        addText(design, "Hi");
        tap(design, R.id.ivDone);
        pick(design, R.id.btnEditGraphic, 1, 1);
        tap(design, R.id.graphicsMenuBack);
        long before = System.currentTimeMillis();

        tap(design, R.id.btnSave);
        ShadowActivity.IntentForResult share = requested(design, DesignShareActivity.class);
        assertEquals(4, share.intent.getIntExtra("designFromType", -1));
        assertEquals(3, share.intent.getIntExtra("activityType", -1));
        long designId = share.intent.getLongExtra("designId", 0);

        // The PNG in the gallery: DCIM/<app name>/<time>result.png at the design's export size.
        ContentResolver resolver = design.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri png = null;
        try (Cursor cursor = resolver.query(images, new String[]{"_id", "_display_name", "relative_path"}, null, null, null)) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                if (name.endsWith("result.png") && Long.parseLong(name.substring(0, name.length() - 10)) >= before) {
                    assertTrue(cursor.getString(2).startsWith("DCIM/" + design.getString(R.string.app_name)));
                    png = ContentUris.withAppendedId(images, cursor.getLong(0));
                }
            }
        }
        assertNotNull(png);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(png)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(3000, size.outWidth);
        assertEquals(3000, size.outHeight);

        shadowOf(design).receiveResult(share.intent, Activity.RESULT_OK, null);
        idle(300);
        assertTrue(design.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(design).getResultCode());
        assertEquals(designId, shadowOf(design).getResultIntent().getLongExtra("designId", 0));

        MainActivity main = openHome();
        // With designs only, the Project tab shows the design list without its tab bar.
        main.findViewById(R.id.tabProject).performClick();
        idle(500);
        layOut(main.getWindow().getDecorView());
        tap(main, R.id.ivMore);
        ShadowDialog.getLatestDialog().findViewById(R.id.tabEdit).performClick();
        Intent reopen = requested(main, DesignActivity.class).intent;
        assertEquals(1, reopen.getIntExtra("designFromType", -1));
        assertEquals(4, reopen.getIntExtra("activityType", -1));
        DesignActivity again = Robolectric.buildActivity(DesignActivity.class, reopen).setup().get();
        idle(1500);
        assertEquals(designId, again.design.id);
        assertEquals("Hi", ((TextClip) layers(again).get(0)).textExtra.text);
        assertTrue(layers(again).get(1) instanceof GraphicClip);
        assertEquals(2, stickerViews(again));
    }

    /**
     * Jobs 34 and 42 gates: a pro font keeps the text panel open and sends the user to the VIP
     * page; bought VIP lets the text in; once VIP is gone the design shows the pro save button,
     * and saving without credits opens the VIP page instead of the result page.
     */
    @Test
    public void proFontNeedsVipToKeepAndToSave() throws Exception {
        DesignActivity design = openNewCanvas();
        addText(design, "Pro");
        RecyclerView fonts = (RecyclerView) shown(design.getWindow().getDecorView(), R.id.rvFont);
        choose(fonts, 2);
        File fontFile = new File(StorageDirs.getInstance().getBaseDir() + "/.font/dejavu_serif.ttf");
        assertTrue(idleUntil(fontFile::exists, 5000));
        idle(300);
        choose(fonts, 2);
        assertTrue(((TextClip) layers(design).get(0)).textExtra.typefacePro);
        shadowOf(design).clearNextStartedActivities();

        int steps = ClipOperator.getInstance().undoStack.size();
        tap(design, R.id.ivDone);
        Intent paywall = nextStarted(design);
        assertEquals(VipActivity.class.getName(), paywall.getComponent().getClassName());
        assertNotNull(shown(design.getWindow().getDecorView(), R.id.rvFont));
        assertEquals(steps, ClipOperator.getInstance().undoStack.size());

        buyVip(paywall);
        tap(design, R.id.ivDone);
        assertNull(shown(design.getWindow().getDecorView(), R.id.rvFont));
        assertEquals(steps + 1, ClipOperator.getInstance().undoStack.size());

        // The subscription ends: the store no longer lists it.
        BillingClient.resetForTest();
        BillingHelper.getInstance().queryPurchases();
        assertFalse(BillingManager.hasAnyVip());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(design);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(design);
        idle(300);
        assertEquals(View.VISIBLE, design.findViewById(R.id.btnSaveVip).getVisibility());
        assertEquals(View.GONE, design.findViewById(R.id.btnSave).getVisibility());
        tap(design, R.id.btnSaveVip);
        assertEquals(VipActivity.class.getName(), nextStarted(design).getComponent().getClassName());
        assertFalse(design.isFinishing());
    }

    /**
     * Job 43: back with no change leaves at once; after a change it asks Save / Discard / Close.
     * Close stays, Discard deletes the design, Save hands back the saved design's id. A design
     * reopened from the projects and left unchanged is kept as a draft copy.
     */
    @Test
    public void leavingAsksToSaveDiscardOrStay() throws Exception {
        DesignActivity untouched = openNewCanvas();
        untouched.onBackPressed();
        idle(300);
        assertTrue(untouched.isFinishing());

        DesignActivity discarded = openNewCanvas();
        addText(discarded, "Gone");
        tap(discarded, R.id.ivDone);
        discarded.onBackPressed();
        idle(300);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AskCloseDialog);
        ask.findViewById(R.id.ivClose).performClick();
        idle(300);
        assertFalse(ask.isShowing());
        assertFalse(discarded.isFinishing());
        tap(discarded, R.id.btnBack);
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tvCancel).performClick();
        idle(500);
        assertTrue(discarded.isFinishing());
        assertNull(discarded.design);
        assertFalse(new File(TempDesign.getTempInfoPath()).exists());

        DesignActivity saved = openNewCanvas();
        addText(saved, "Kept");
        tap(saved, R.id.ivDone);
        tap(saved, R.id.btnBack);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        assertTrue(idleUntil(saved::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
        long id = shadowOf(saved).getResultIntent().getLongExtra("designId", 0);
        Design[] found = new Design[1];
        DataManager.getInstance().findDesign(id, d -> found[0] = d);
        assertTrue(idleUntil(() -> found[0] != null, 3000));
        assertEquals("Kept", found[0].getAllClipsByClass(TextClip.class).get(0).textExtra.text);

        List<Design> designs = new ArrayList<>();
        DataManager.getInstance().loadDesigns(designs::addAll);
        assertTrue(idleUntil(() -> !designs.isEmpty(), 3000));
        int count = designs.size();

        // As the Project tab opens it: a temp copy, designFromType 1, activityType 4.
        TempDesign temp = found[0].copyToTempDesign();
        Intent reopen = new Intent(RuntimeEnvironment.getApplication(), DesignActivity.class)
                .putExtra("designFromType", 1).putExtra("designJsonPath", temp.getInfoPath()).putExtra("activityType", 4);
        DesignActivity draft = Robolectric.buildActivity(DesignActivity.class, reopen).setup().get();
        idle(1500);
        draft.onBackPressed();
        assertTrue(idleUntil(draft::isFinishing, 10000));
        assertEquals(draft.getString(R.string.auto_save_design), ShadowToast.getTextOfLatestToast());
        designs.clear();
        DataManager.getInstance().loadDesigns(designs::addAll);
        assertTrue(idleUntil(() -> designs.size() == count + 1, 3000));
    }
}
