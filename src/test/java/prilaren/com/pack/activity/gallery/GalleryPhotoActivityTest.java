package prilaren.com.pack.activity.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;
import com.prilaren.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.activity.CutoutActivity;
import prilaren.com.pack.activity.SimpleCropActivity;
import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.helper.StateHolder;
import prilaren.com.pack.helper.history.ClipOperator;
import testsupport.AppTests;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoActivityTest extends AppTests {

    /**
     * Each test starts as a new app process would: its own app folders (SplashActivity sets them)
     * and no album or scroll position kept from an earlier picker.
     */
    @Before
    public void setUp() {
        StorageDirs.getInstance().initDirs();
        StateHolder.reset();
    }

    @Test
    public void removeBackgroundFromHome() throws Exception {
        Device.addPhoto("box.png", 200, 160);
        GalleryPhotoActivity gallery = openFromHome(GalleryPhotoActivity.class, R.id.iv_add, R.id.rl_remove_bg);
        // No ad network is linked: the gallery's ad place stays empty.
        assertEquals(0, ((ViewGroup) gallery.findViewById(R.id.adBanner)).getChildCount());
        clickItem(gallery.findViewById(R.id.rvFileItem), 1);
        Intent design = started(gallery);
        assertEquals(DesignActivity.class.getName(), design.getComponent().getClassName());
        assertEquals(5, design.getIntExtra("designFromType", 0));
        TempDesign temp = JsonUtils.readValue(new File(design.getStringExtra("designJsonPath")), TempDesign.class);
        List<GraphicClip> clips = temp.getAllClipsByClass(GraphicClip.class);
        EraserParams params = clips.get(0).getEraserParams();
        // The stand-in's mask: the red box kept, the white border around it cut away.
        Bitmap cutout = BitmapFactory.decodeFile(params.erasePath);
        assertEquals(Color.RED, cutout.getPixel(100, 80));
        assertEquals(0, Color.alpha(cutout.getPixel(10, 10)));

        // The editor opens with the erase recorded, so undo takes it back.
        DesignActivity editor = Robolectric.buildActivity(DesignActivity.class, design).setup().get();
        ClipOperator history = ClipOperator.getInstance();
        assertTrue(idleUntil(() -> history.undoStack.size() == 1, 5000));
        editor.findViewById(R.id.btnUndo).performClick();
        idle(200);
        assertEquals(0, history.undoStack.size());
        assertEquals(1, history.redoStack.size());
    }

    @Test
    public void pickAndCropAtTheAskedRatio() throws Exception {
        Device.addPhoto("wide.png", 400, 200);
        // As EditActivity asks for a background photo: fromType 3 and the project's ratio.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), GalleryPhotoActivity.class)
                .putExtra("fromType", 3).putExtra("ratio", 1.5f);
        GalleryPhotoActivity gallery = Robolectric.buildActivity(GalleryPhotoActivity.class, ask).setup().get();
        clickItem(gallery.findViewById(R.id.rvFileItem), 1);
        Intent cropAsk = started(gallery);
        assertEquals(SimpleCropActivity.class.getName(), cropAsk.getComponent().getClassName());
        assertEquals(1.5f, cropAsk.getFloatExtra("ratio", 0), 0);
        SimpleCropActivity crop = Robolectric.buildActivity(SimpleCropActivity.class, cropAsk).setup().visible().get();
        idle(300);
        crop.findViewById(R.id.ivDone).performClick();
        assertTrue(idleUntil(crop::isFinishing, 5000));
        Intent cropped = shadowOf(crop).getResultIntent();
        shadowOf(gallery).receiveResult(cropAsk, Activity.RESULT_OK, cropped);
        idle(200);
        assertTrue(gallery.isFinishing());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(2, result.getIntExtra("imageType", 0));
        FileItem item = result.getParcelableExtra("fileItem");
        Bitmap out = BitmapFactory.decodeFile(item.getRealImagePath());
        // The frame is the asked ratio less the 5dp shadow inset on each side, inside the image.
        assertEquals(1.5f, out.getWidth() / (float) out.getHeight(), 0.05f);
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }

    /**
     * A photo whose image data is damaged (its size still reads) picked for a cutout template:
     * the cutout screen's automatic cutout can't decode it, yet reports back and the screen is
     * no longer stuck cutting out.
     */
    @Test
    public void cutoutOfADamagedPhotoEnds() throws Exception {
        Uri photo = Device.addPhoto("broken.png", 200, 160);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] png;
        try (InputStream in = resolver.openInputStream(photo)) {
            png = in.readAllBytes();
        }
        for (int i = 100; i < 108; i++) {
            png[i] ^= 0x5a;
        }
        try (OutputStream out = resolver.openOutputStream(photo, "wt")) {
            out.write(png);
        }
        // As a cutout template's Replace asks for a photo.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), GalleryPhotoActivity.class)
                .putExtra("fromType", 10);
        GalleryPhotoActivity gallery = Robolectric.buildActivity(GalleryPhotoActivity.class, ask).setup().get();
        clickItem(gallery.findViewById(R.id.rvFileItem), 1);
        Intent open = started(gallery);
        assertEquals(CutoutActivity.class.getName(), open.getComponent().getClassName());
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, open).setup().get();
        View cutting = cutout.findViewById(R.id.tvCutouting);
        assertTrue(idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cutting.getVisibility() == View.VISIBLE;
        }, 5000));
        // The screen takes no swipe while it cuts out; once the cutout reports back, a swipe
        // right goes back to the original.
        View touch = cutout.findViewById(R.id.cutout_touch_view);
        assertTrue("the cutout never reported back", idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
            touch.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 400, 500, 0));
            touch.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 400, 500, 0));
            return cutout.findViewById(R.id.tvOriginal).isSelected();
        }, 10000));
    }

    /** The camera tile asks for a shot into the app's own file, which comes back as the pick. */
    @Test
    public void cameraTileReturnsTheShot() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        GalleryPhotoActivity gallery = Robolectric.buildActivity(GalleryPhotoActivity.class).setup().get();
        clickItem(gallery.findViewById(R.id.rvFileItem), 0);
        idle(200);
        Intent capture = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (OutputStream out = gallery.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        idle(200);
        FileItem item = shadowOf(gallery).getResultIntent().getParcelableExtra("fileItem");
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(item.getRealImagePath()).getPixel(5, 5));
    }

    /** Albums are the photos' folders, the camera roll first after "All"; picking one shows it. */
    @Test
    public void albumsOfTheDeviceImages() throws Exception {
        Device.addPhoto("Pictures/Walls", "wall.png", 40, 30);
        Device.addPhoto("one.png", 40, 30);
        Device.addPhoto("two.png", 40, 30);
        GalleryPhotoActivity gallery = Robolectric.buildActivity(GalleryPhotoActivity.class).setup().visible().get();
        RecyclerView grid = gallery.findViewById(R.id.rvFileItem);
        RecyclerView albums = gallery.findViewById(R.id.rvFileKinds);
        assertTrue(idleUntil(() -> albums.getAdapter().getItemCount() == 3, 5000));
        // "All" holds every photo, plus the camera tile.
        assertEquals(4, grid.getAdapter().getItemCount());
        gallery.findViewById(R.id.tabTitle).performClick();
        idle(100);
        assertEquals(Arrays.asList("All", "3 photos", "Camera", "2 photos", "Walls", "1 photos"),
                texts(albums));
        albums.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(100);
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals("Walls", ((TextView) gallery.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
