package prilaren.com.pack.activity.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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
import prilaren.com.pack.activity.gallery.DeviceImages;
import prilaren.com.pack.activity.gallery.GalleryPhotoActivity;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.retouch.RetouchActivity;
import prilaren.com.pack.bean.template.CustomTemplate;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.StorageDirs;
import testsupport.AppTests;

@RunWith(RobolectricTestRunner.class)
public class MockupCustomActivityTest {

    @BeforeClass
    public static void start() throws Exception {
        AppTests.startServer();
    }

    @AfterClass
    public static void stop() {
        AppTests.stopServer();
    }

    /** Each test has its own app folders; SplashActivity sets them at a real start. */
    @Before
    public void setUp() {
        StorageDirs.getInstance().initDirs();
    }

    private static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AppTests.idle(500);
        return main;
    }

    /** "+" -> custom mockup on the home, then the photo's tile in the picker. */
    private static MockupCustomActivity openWithPhoto(MainActivity main) throws Exception {
        DeviceImages.add("wall.png", 300, 200);
        main.findViewById(R.id.iv_add).performClick();
        main.findViewById(R.id.rl_custom_mockup).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(8, pick.getIntExtra("fromType", 0));
        GalleryPhotoActivity gallery = Robolectric.buildActivity(GalleryPhotoActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rvFileItem);
        assertTrue(AppTests.idleUntil(() -> grid.getAdapter().getItemCount() > 1, 5000));
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(AppTests.idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null, 5000));
        return ready(shadowOf(gallery).getNextStartedActivity());
    }

    /**
     * Opens the editor and hands its preview the surface Android gives a shown TextureView
     * (Robolectric gives none); returns once the panels have loaded the project.
     */
    static MockupCustomActivity ready(Intent open) {
        assertEquals(MockupCustomActivity.class.getName(), open.getComponent().getClassName());
        MockupCustomActivity custom = Robolectric.buildActivity(MockupCustomActivity.class, open).setup().visible().get();
        ViewGroup box = custom.findViewById(R.id.textureContainer);
        assertTrue(AppTests.idleUntil(() -> custom.erasePanel != null, 10000));
        TextureView texture = (TextureView) box.getChildAt(box.getChildCount() - 1);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                texture.getWidth(), texture.getHeight());
        View menu = custom.findViewById(R.id.menuBar);
        assertTrue(AppTests.idleUntil(() -> menu.getVisibility() == View.VISIBLE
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
        assertTrue(AppTests.idleUntil(() -> shadowOf(custom).peekNextStartedActivity() != null, 10000));
        Intent edit = shadowOf(custom).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("editFromType", 0));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().visible().get();
        AppTests.idle(1000);
        editor.findViewById(R.id.btnSave).performClick();
        assertTrue(AppTests.idleUntil(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK, 10000));
        shadowOf(custom).receiveResult(edit, Activity.RESULT_OK, null);
        AppTests.idle(500);
        return shadowOf(custom).getNextStartedActivity();
    }

    /** The edit and delete buttons of the home's custom row, once the list shows them. */
    private static List<View> customRowButtons(MainActivity main, int id) {
        List<View> found = new ArrayList<>();
        AppTests.idleUntil(() -> {
            found.clear();
            collect(main.getWindow().getDecorView(), id, found);
            return !found.isEmpty();
        }, 5000);
        return found;
    }

    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    @Test
    public void customMockupFromAPhoto() throws Exception {
        MockupCustomActivity custom = openWithPhoto(openHome());
        CustomTemplate template = custom.getCustomTemplate();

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
        assertTrue(AppTests.idleUntil(() -> !mask.equals(custom.erasePanel.getParams().erasePath)
                && new File(custom.erasePanel.getParams().erasePath).exists(), 5000));

        // Next makes a custom template, opened in the project editor; its save stores the
        // template and returns to the home, whose custom row shows it.
        Intent home = nextAndSave(custom);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(custom.getString(R.string.custom_template_is_auto_saved), ShadowToast.getTextOfLatestToast());
        List<CustomTemplateProject> saved = new ArrayList<>();
        DataManager.getInstance().loadCustomTemplates(saved::addAll);
        assertTrue(AppTests.idleUntil(() -> !saved.isEmpty(), 3000));
        // The newest custom template comes first.
        assertTrue(new File(saved.get(0).getCustomPreviewPath()).exists());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().visible().get();
        assertFalse(customRowButtons(main, R.id.ivEdit).isEmpty());
    }

    @Test
    public void reEditOrDeleteACustomTemplate() throws Exception {
        MainActivity main = openHome();
        Intent home = nextAndSave(openWithPhoto(main));
        main = Robolectric.buildActivity(MainActivity.class, home).setup().visible().get();

        // Edit on the custom row opens the template again in the custom editor.
        customRowButtons(main, R.id.ivEdit).get(0).performClick();
        Intent reedit = shadowOf(main).getNextStartedActivity();
        int templateId = reedit.getIntExtra("templateProjectId", -1);
        assertTrue(templateId != -1);
        MockupCustomActivity custom = ready(reedit);
        assertTrue(custom.isReedit());
        assertTrue(custom.findViewById(R.id.btnNext).isSelected());
        custom.onBackPressed();
        assertTrue(custom.isFinishing());

        // Delete asks first; its Delete button removes the template from the row.
        int shown = customRowButtons(main, R.id.ivDelete).size();
        customRowButtons(main, R.id.ivDelete).get(0).performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        android.widget.TextView deleteButton = null;
        for (int id : new int[]{R.id.tvSure, R.id.tvCancel}) {
            android.widget.TextView button = ask.findViewById(id);
            if (button.getText().toString().equals(main.getString(R.string.Delete))) {
                deleteButton = button;
            }
        }
        assertNotNull(deleteButton);
        deleteButton.performClick();
        AppTests.idle(1000);
        List<CustomTemplateProject> saved = new ArrayList<>();
        boolean[] loaded = {false};
        DataManager.getInstance().loadCustomTemplates(list -> {
            saved.addAll(list);
            loaded[0] = true;
        });
        AppTests.idleUntil(() -> loaded[0], 3000);
        for (CustomTemplateProject left : saved) {
            assertTrue(left.templateId != templateId);
        }
        assertEquals(shown - 1, customRowButtons(main, R.id.ivDelete).size());
    }

    @Test
    public void retouchRepairsTheBackground() throws Exception {
        MockupCustomActivity custom = openWithPhoto(openHome());
        ViewGroup bar = custom.findViewById(R.id.topBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            if (button instanceof TextView && "Retouch".contentEquals(((TextView) button).getText())) {
                button.performClick();
            }
        }
        AppTests.idle(200);
        Intent open = shadowOf(custom).getNextStartedActivity();
        assertEquals(RetouchActivity.class.getName(), open.getComponent().getClassName());
        RetouchActivity screen = Robolectric.buildActivity(RetouchActivity.class, open).setup().visible().get();
        ViewGroup images = screen.findViewById(R.id.imageContainer);
        assertTrue(AppTests.idleUntil(() -> images.getChildCount() == 3, 5000));
        View brush = images.getChildAt(2);
        AppTests.idle(300);

        // The widest brush, drawn across the red box in the photo's middle, repairs it from the
        // white around it.
        ((SeekBar) screen.findViewById(R.id.sbBrushSize)).setProgress(100);
        float y = brush.getHeight() / 2f;
        touch(brush, MotionEvent.ACTION_DOWN, brush.getWidth() * 0.2f, y);
        for (float x = 0.25f; x <= 0.8f; x += 0.05f) {
            touch(brush, MotionEvent.ACTION_MOVE, brush.getWidth() * x, y);
            AppTests.idle(20);
        }
        touch(brush, MotionEvent.ACTION_UP, brush.getWidth() * 0.8f, y);
        // The stroke is kept in the history: undo can take it back, redo has nothing yet.
        View undo = screen.findViewById(R.id.ivUndo);
        View redo = screen.findViewById(R.id.ivRedo);
        assertTrue(AppTests.idleUntil(redo::isSelected, 5000));
        assertFalse(undo.isSelected());
        undo.performClick();
        assertTrue(AppTests.idleUntil(undo::isSelected, 2000));
        redo.performClick();
        assertTrue(AppTests.idleUntil(redo::isSelected, 2000));
        AppTests.idle(300);

        // Done returns a repaired image: the box is gone, the photo is white where it was.
        screen.findViewById(R.id.ivDone).performClick();
        assertTrue(AppTests.idleUntil(screen::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap repaired = BitmapFactory.decodeFile(open.getStringExtra("resultPath"));
        assertEquals(Color.WHITE, repaired.getPixel(repaired.getWidth() / 2, repaired.getHeight() / 2));
        // The custom editor takes the repaired photo as its background, as one undoable step.
        shadowOf(custom).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(AppTests.idleUntil(() -> custom.findViewById(R.id.ivRedo).isSelected(), 2000));
        assertFalse(custom.findViewById(R.id.ivUndo).isSelected());
    }
}
