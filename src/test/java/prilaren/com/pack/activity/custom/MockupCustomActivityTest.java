package prilaren.com.pack.activity.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mockupfor.everything.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.activity.gallery.GalleryPhotoActivity;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.mesh.MeshView;
import prilaren.com.pack.activity.retouch.RetouchActivity;
import prilaren.com.pack.bean.template.CustomTemplate;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.utils.GeometryUtils.FloatRect;
import testsupport.AppTests;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class MockupCustomActivityTest extends AppTests {

    /** Each test has its own app folders; SplashActivity sets them at a real start. */
    @Before
    public void setUp() {
        StorageDirs.getInstance().initDirs();
    }

    private static MainActivity openShownHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle(500);
        return main;
    }

    /** "+" -> custom mockup on the home, then the photo's tile in the picker. */
    private static MockupCustomActivity openWithPhoto(MainActivity main) throws Exception {
        Device.addPhoto("wall.png", 300, 200);
        main.findViewById(R.id.iv_add).performClick();
        main.findViewById(R.id.rl_custom_mockup).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(8, pick.getIntExtra("fromType", 0));
        GalleryPhotoActivity gallery = open(GalleryPhotoActivity.class, pick);
        clickItem(gallery.findViewById(R.id.rvFileItem), 1);
        return ready(started(gallery));
    }

    /**
     * Opens the editor and hands its preview the surface Android gives a shown TextureView
     * (Robolectric gives none); returns once the panels have loaded the project.
     */
    static MockupCustomActivity ready(Intent open) {
        assertEquals(MockupCustomActivity.class.getName(), open.getComponent().getClassName());
        MockupCustomActivity custom = Robolectric.buildActivity(MockupCustomActivity.class, open).setup().visible().get();
        assertTrue(idleUntil(() -> custom.erasePanel != null, 10000));
        giveSurface(custom.findViewById(R.id.textureContainer));
        View menu = custom.findViewById(R.id.menuBar);
        assertTrue(idleUntil(() -> menu.getVisibility() == View.VISIBLE
                && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        return custom;
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Next -> the project editor, saved there; its RESULT_OK comes back. Returns the home intent. */
    private static Intent nextAndSave(MockupCustomActivity custom) {
        custom.findViewById(R.id.btnNext).performClick();
        assertTrue(idleUntil(() -> shadowOf(custom).peekNextStartedActivity() != null, 10000));
        Intent edit = shadowOf(custom).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("editFromType", 0));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().visible().get();
        idle(1000);
        editor.findViewById(R.id.btnSave).performClick();
        assertTrue(idleUntil(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK, 10000));
        shadowOf(custom).receiveResult(edit, Activity.RESULT_OK, null);
        idle(500);
        return shadowOf(custom).getNextStartedActivity();
    }

    /** The edit and delete buttons of the home's custom row, once the list shows them. */
    private static List<View> customRowButtons(MainActivity main, int id) {
        List<View> found = new ArrayList<>();
        idleUntil(() -> {
            found.clear();
            for (View v : views(main.getWindow().getDecorView())) {
                if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
                    found.add(v);
                }
            }
            return !found.isEmpty();
        }, 5000);
        return found;
    }

    /** Job 47: a custom mockup built from a photo with the four panels, saved through the project editor. */
    @Test
    public void customMockupFromAPhoto() throws Exception {
        MockupCustomActivity custom = openWithPhoto(openShownHome());
        CustomTemplate template = custom.getCustomTemplate();

        // With the mesh shown, a drag that starts on the mesh body, on its left part as on its
        // right part, moves the mesh along with the finger instead of panning the canvas.
        MeshView mesh = (MeshView) ((ViewGroup) custom.findViewById(R.id.canvasContainer)).getChildAt(0);
        View touchView = custom.findViewById(R.id.touchPointView);
        for (float across : new float[]{0.1f, 0.9f}) {
            // The point across the mesh rect, halfway down; the rect is in the mesh's own units, so
            // the screen point is found from mapToLocal (a scale and a shift here).
            FloatRect body = mesh.getMeshData().getMeshRect();
            PointF zero = mesh.mapToLocal(new PointF(0, 0));
            PointF one = mesh.mapToLocal(new PointF(1, 1));
            float x = (body.x + body.width * across - zero.x) / (one.x - zero.x);
            float y = (body.y + body.height / 2 - zero.y) / (one.y - zero.y);
            float meshLeft = mesh.getMeshData().getMeshTransformRect().x;
            touch(touchView, MotionEvent.ACTION_DOWN, x, y);
            touch(touchView, MotionEvent.ACTION_MOVE, x + 40, y);
            touch(touchView, MotionEvent.ACTION_UP, x + 40, y);
            idle(300);
            assertEquals(meshLeft + 40, mesh.getMeshData().getMeshTransformRect().x, 0.5f);
        }

        // Each of the four panels changes the project.
        boolean perspective = template.switchPerspective;
        custom.findViewById(R.id.btnPerspective).performClick();
        assertEquals(!perspective, template.switchPerspective);
        custom.findViewById(R.id.tab3d).performClick();
        custom.findViewById(R.id.btnWrap).performClick();
        assertTrue(template.switch3dWrap);
        custom.findViewById(R.id.tabBlend).performClick();
        assertTrue(template.switchOpenBlend);
        custom.findViewById(R.id.btnBlendOff).performClick();
        assertFalse(template.switchOpenBlend);
        custom.findViewById(R.id.tabErase).performClick();
        View canvas = custom.findViewById(R.id.touchPointView);
        float x = canvas.getWidth() / 2f;
        float y = canvas.getHeight() / 2f;
        String mask = custom.erasePanel.getParams().erasePath;
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_MOVE, x + 30, y + 10);
        touch(canvas, MotionEvent.ACTION_UP, x + 30, y + 10);
        assertTrue(idleUntil(() -> !mask.equals(custom.erasePanel.getParams().erasePath)
                && new File(custom.erasePanel.getParams().erasePath).exists(), 5000));

        // Next makes a custom template, opened in the project editor; its save stores the
        // template and returns to the home, whose custom row shows it.
        Intent home = nextAndSave(custom);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(custom.getString(R.string.custom_template_is_auto_saved), ShadowToast.getTextOfLatestToast());
        List<CustomTemplateProject> saved = new ArrayList<>();
        DataManager.getInstance().loadCustomTemplates(saved::addAll);
        assertTrue(idleUntil(() -> !saved.isEmpty(), 3000));
        // The newest custom template comes first.
        assertTrue(new File(saved.get(0).getCustomPreviewPath()).exists());
        // The preview is the (wide) capture of the preview at half size, not squashed to a square.
        View capture = custom.findViewById(R.id.textureContainer);
        BitmapFactory.Options preview = new BitmapFactory.Options();
        preview.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.get(0).getCustomPreviewPath(), preview);
        assertTrue(capture.getWidth() > capture.getHeight());
        assertEquals(capture.getWidth() / 2, preview.outWidth);
        assertEquals(capture.getHeight() / 2, preview.outHeight);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().visible().get();
        assertFalse(customRowButtons(main, R.id.ivEdit).isEmpty());
    }

    /** Job 49: the home's custom row edits a saved custom mockup again or deletes it. */
    @Test
    public void reEditOrDeleteACustomTemplate() throws Exception {
        MainActivity main = openShownHome();
        // Saved with Perspective off, then 3D wrap on.
        MockupCustomActivity custom = openWithPhoto(main);
        custom.findViewById(R.id.btnPerspective).performClick();
        custom.findViewById(R.id.tab3d).performClick();
        custom.findViewById(R.id.btnWrap).performClick();
        Intent home = nextAndSave(custom);
        main = Robolectric.buildActivity(MainActivity.class, home).setup().visible().get();

        // Edit on the custom row opens the template again in the custom editor, as it was saved.
        customRowButtons(main, R.id.ivEdit).get(0).performClick();
        Intent reedit = shadowOf(main).getNextStartedActivity();
        int templateId = reedit.getIntExtra("templateProjectId", -1);
        assertTrue(templateId != -1);
        MockupCustomActivity again = ready(reedit);
        assertTrue(again.isReedit());
        assertFalse(again.getCustomTemplate().switchPerspective);
        assertTrue(again.getCustomTemplate().switch3dWrap);
        assertTrue(again.findViewById(R.id.btnPerspective).isSelected());
        assertTrue(again.findViewById(R.id.btnNext).isSelected());
        again.onBackPressed();
        assertTrue(again.isFinishing());

        // Delete asks first; its Delete button removes the template from the row.
        int shown = customRowButtons(main, R.id.ivDelete).size();
        customRowButtons(main, R.id.ivDelete).get(0).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        TextView deleteButton = null;
        for (int id : new int[]{R.id.tvSure, R.id.tvCancel}) {
            TextView button = ask.findViewById(id);
            if (button.getText().toString().equals(main.getString(R.string.Delete))) {
                deleteButton = button;
            }
        }
        assertNotNull(deleteButton);
        deleteButton.performClick();
        idle(1000);
        List<CustomTemplateProject> kept = new ArrayList<>();
        boolean[] loaded = {false};
        DataManager.getInstance().loadCustomTemplates(list -> {
            kept.addAll(list);
            loaded[0] = true;
        });
        idleUntil(() -> loaded[0], 3000);
        for (CustomTemplateProject left : kept) {
            assertTrue(left.templateId != templateId);
        }
        assertEquals(shown - 1, customRowButtons(main, R.id.ivDelete).size());
    }

    @Test
    public void retouchRepairsTheBackground() throws Exception {
        MockupCustomActivity custom = openWithPhoto(openShownHome());
        ViewGroup bar = custom.findViewById(R.id.topBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            if (button instanceof TextView && "Retouch".contentEquals(((TextView) button).getText())) {
                button.performClick();
            }
        }
        idle(200);
        Intent open = shadowOf(custom).getNextStartedActivity();
        assertEquals(RetouchActivity.class.getName(), open.getComponent().getClassName());
        RetouchActivity screen = Robolectric.buildActivity(RetouchActivity.class, open).setup().visible().get();
        ViewGroup images = screen.findViewById(R.id.imageContainer);
        assertTrue(idleUntil(() -> images.getChildCount() == 3, 5000));
        View brush = images.getChildAt(2);
        idle(300);

        // The widest brush, drawn across the red box in the photo's middle, repairs it from the
        // white around it.
        ((SeekBar) screen.findViewById(R.id.sbBrushSize)).setProgress(100);
        float y = brush.getHeight() / 2f;
        touch(brush, MotionEvent.ACTION_DOWN, brush.getWidth() * 0.2f, y);
        for (float x = 0.25f; x <= 0.8f; x += 0.05f) {
            touch(brush, MotionEvent.ACTION_MOVE, brush.getWidth() * x, y);
            idle(20);
        }
        touch(brush, MotionEvent.ACTION_UP, brush.getWidth() * 0.8f, y);
        // The stroke is kept in the history: undo can take it back, redo has nothing yet.
        View undo = screen.findViewById(R.id.ivUndo);
        View redo = screen.findViewById(R.id.ivRedo);
        assertTrue(idleUntil(redo::isSelected, 5000));
        assertFalse(undo.isSelected());
        undo.performClick();
        assertTrue(idleUntil(undo::isSelected, 2000));
        redo.performClick();
        assertTrue(idleUntil(redo::isSelected, 2000));
        idle(300);

        // Done, then cancel in its progress dialog: the screen stays and done works again.
        View done = screen.findViewById(R.id.ivDone);
        done.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertTrue(idleUntil(done::isEnabled, 5000));
        assertFalse(screen.isFinishing());

        // Done returns a repaired image: the box is gone, the photo is white where it was.
        done.performClick();
        assertTrue(idleUntil(screen::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap repaired = BitmapFactory.decodeFile(open.getStringExtra("resultPath"));
        assertEquals(Color.WHITE, repaired.getPixel(repaired.getWidth() / 2, repaired.getHeight() / 2));
        // The custom editor takes the repaired photo as its background, as one undoable step.
        shadowOf(custom).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(idleUntil(() -> custom.findViewById(R.id.ivRedo).isSelected(), 2000));
        assertFalse(custom.findViewById(R.id.ivUndo).isSelected());
    }
}
