package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.gallery.DeviceImages;
import prilaren.com.pack.activity.gallery.GalleryPhotoActivity;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.event.CutoutImageEvent;
import testsupport.AppTests;

@RunWith(RobolectricTestRunner.class)
public class CutoutActivityTest {
    private final List<CutoutImageEvent> events = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        AppTests.startServer();
    }

    @AfterClass
    public static void stop() {
        AppTests.stopServer();
    }

    @Subscribe
    public void onCutout(CutoutImageEvent event) {
        events.add(event);
    }

    @Test
    public void cutoutFromTheDesignTemplate() throws Exception {
        StorageDirs.getInstance().initDirs();
        DeviceImages.add("box.png", 200, 160);
        // As DesignActivity asks for a photo to cut out into a cutout template.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), GalleryPhotoActivity.class)
                .putExtra("fromType", 10).putExtra("IS_HUMAN_TEMPLATE", false);
        GalleryPhotoActivity gallery = Robolectric.buildActivity(GalleryPhotoActivity.class, ask).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rvFileItem);
        assertTrue(AppTests.idleUntil(() -> grid.getAdapter().getItemCount() > 1, 5000));
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(AppTests.idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null, 5000));
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CutoutActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(gallery.isFinishing());

        EventBus.getDefault().register(this);
        // The scan bar sweeps while the cut-out runs, and its next turn shows the cut-out. The test
        // moves the looper clock itself (else Robolectric plays the bar out at once) and holds it
        // until the cut-out file is written. Robolectric caps the bar's endless repeat at one, so
        // the add button's return after a further sweep is not waited for.
        ShadowChoreographer.setPaused(true);
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, open).setup().get();
        View scanning = cutout.findViewById(R.id.tvCutouting);
        assertTrue(AppTests.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return scanning.getVisibility() == View.VISIBLE;
        }, 5000));
        File cutoutDir = new File(StorageDirs.getInstance().getImagesDir(), "images/cutout");
        assertTrue(AppTests.idleUntil(() -> cutoutDir.list() != null && cutoutDir.list().length == 1, 10000));
        AppTests.idle(300);
        ImageView shown = cutout.findViewById(R.id.ivCutout);
        assertTrue(AppTests.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.getDrawable() != null;
        }, 15000));
        cutout.findViewById(R.id.add_btn).performClick();
        AppTests.idle(200);
        EventBus.getDefault().unregister(this);
        assertTrue(cutout.isFinishing());
        assertEquals(1, events.size());
        assertNotNull(events.get(0).mediaInfo);
        Bitmap result = BitmapFactory.decodeFile(events.get(0).mediaInfo.cutoutPath);
        assertEquals(Color.RED, result.getPixel(100, 80));
        assertEquals(0, Color.alpha(result.getPixel(10, 10)));
    }
}
