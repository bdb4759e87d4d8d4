package prilaren.com.pack.activity.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.mockupfor.everything.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ui.action.ActionManager;
import prilaren.com.pack.App;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AdPlaceTest {

    @Test
    public void galleryScreensOpenWithAnEmptyAdPlace() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) gallery.findViewById(R.id.adBanner)).getChildCount());

        GalleryPhotoActivity photos = Robolectric.buildActivity(GalleryPhotoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) photos.findViewById(R.id.adBanner)).getChildCount());

        // No ad is loaded, so none is shown before an action.
        assertFalse(ActionManager.getInstance().show(photos.findViewById(R.id.adBanner), null, () -> { }));
    }
}
