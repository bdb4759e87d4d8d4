package prilaren.com.pack.activity.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;
import com.prilaren.utils.JsonUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.activity.SimpleCropActivity;
import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.helper.StateHolder;
import prilaren.com.pack.helper.history.ClipOperator;
import testsupport.AppTests;

@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoActivityTest {

    @BeforeClass
    public static void start() throws Exception {
        AppTests.startServer();
    }

    @AfterClass
    public static void stop() {
        AppTests.stopServer();
    }

    /**
     * Each test starts as a new app process would: its own app folders (SplashActivity sets them)
     * and no album or scroll position kept from an earlier picker.
     */
    @Before
    public void setUp() {
        StorageDirs.getInstance().initDirs();
        StateHolder.reset();
    }

    /** Clicks the "+" menu row on the home and opens the picker it starts. */
    private static GalleryPhotoActivity openPickerFromHome(int rowId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTests.idle(500);
        main.findViewById(R.id.iv_add).performClick();
        main.findViewById(rowId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryPhotoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryPhotoActivity.class, intent).setup().get();
    }

    /** Taps the grid's tile at the position once the album list has loaded. */
    private static void tapTile(Activity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.rvFileItem);
        assertTrue(AppTests.idleUntil(() -> grid.getAdapter().getItemCount() > position, 5000));
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void removeBackgroundFromHome() throws Exception {
        DeviceImages.add("box.png", 200, 160);
        GalleryPhotoActivity gallery = openPickerFromHome(R.id.rl_remove_bg);
        tapTile(gallery, 1);
        assertTrue(AppTests.idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null, 15000));
        Intent design = shadowOf(gallery).getNextStartedActivity();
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
        assertTrue(AppTests.idleUntil(() -> history.undoStack.size() == 1, 5000));
        editor.findViewById(R.id.btnUndo).performClick();
        AppTests.idle(200);
        assertEquals(0, history.undoStack.size());
        assertEquals(1, history.redoStack.size());
    }

    @Test
    public void pickAndCropAtTheAskedRatio() throws Exception {
        DeviceImages.add("wide.png", 400, 200);
        // As EditActivity asks for a background photo: fromType 3 and the project's ratio.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), GalleryPhotoActivity.class)
                .putExtra("fromType", 3).putExtra("ratio", 1.5f);
        GalleryPhotoActivity gallery = Robolectric.buildActivity(GalleryPhotoActivity.class, ask).setup().get();
        tapTile(gallery, 1);
        assertTrue(AppTests.idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null, 5000));
        Intent cropAsk = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SimpleCropActivity.class.getName(), cropAsk.getComponent().getClassName());
        assertEquals(1.5f, cropAsk.getFloatExtra("ratio", 0), 0);
        SimpleCropActivity crop = Robolectric.buildActivity(SimpleCropActivity.class, cropAsk).setup().visible().get();
        AppTests.idle(300);
        crop.findViewById(R.id.ivDone).performClick();
        assertTrue(AppTests.idleUntil(crop::isFinishing, 5000));
        Intent cropped = shadowOf(crop).getResultIntent();
        shadowOf(gallery).receiveResult(cropAsk, Activity.RESULT_OK, cropped);
        AppTests.idle(200);
        assertTrue(gallery.isFinishing());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(2, result.getIntExtra("imageType", 0));
        FileItem item = result.getParcelableExtra("fileItem");
        Bitmap out = BitmapFactory.decodeFile(item.getRealImagePath());
        // The frame is the asked ratio less the 5dp shadow inset on each side, inside the image.
        assertEquals(1.5f, out.getWidth() / (float) out.getHeight(), 0.05f);
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }

    /** The camera tile asks for a shot into the app's own file, which comes back as the pick. */
    @Test
    public void cameraTileReturnsTheShot() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        GalleryPhotoActivity gallery = Robolectric.buildActivity(GalleryPhotoActivity.class).setup().get();
        tapTile(gallery, 0);
        AppTests.idle(200);
        Intent capture = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (OutputStream out = gallery.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        AppTests.idle(200);
        FileItem item = shadowOf(gallery).getResultIntent().getParcelableExtra("fileItem");
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(item.getRealImagePath()).getPixel(5, 5));
    }

    /** Albums are the photos' folders, the camera roll first after "All"; picking one shows it. */
    @Test
    public void albumsOfTheDeviceImages() throws Exception {
        DeviceImages.add("Pictures/Walls", "wall.png", 40, 30);
        DeviceImages.add("one.png", 40, 30);
        DeviceImages.add("two.png", 40, 30);
        GalleryPhotoActivity gallery = Robolectric.buildActivity(GalleryPhotoActivity.class).setup().visible().get();
        RecyclerView grid = gallery.findViewById(R.id.rvFileItem);
        RecyclerView albums = gallery.findViewById(R.id.rvFileKinds);
        assertTrue(AppTests.idleUntil(() -> albums.getAdapter().getItemCount() == 3, 5000));
        // "All" holds every photo, plus the camera tile.
        assertEquals(4, grid.getAdapter().getItemCount());
        gallery.findViewById(R.id.tabTitle).performClick();
        AppTests.idle(100);
        assertEquals(Arrays.asList("All", "3 photos", "Camera", "2 photos", "Walls", "1 photos"),
                AppTests.texts(albums));
        albums.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppTests.idle(100);
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals("Walls", ((TextView) gallery.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
