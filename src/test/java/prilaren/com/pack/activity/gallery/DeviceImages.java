package prilaren.com.pack.activity.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

/**
 * The device's images for the photo tests: a PNG saved into MediaStore (Robolectric's media
 * provider) as a camera app saves one, so the app's own MediaStore query finds it.
 */
public final class DeviceImages {
    private DeviceImages() {
    }

    /** Saves a w x h photo, white with a red box over its middle half, under DCIM/Camera. */
    public static Uri add(String name, int w, int h) throws Exception {
        return add("DCIM/Camera", name, w, h);
    }

    /** The same photo in the given folder, e.g. "Pictures/Walls". */
    public static Uri add(String folder, String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(bitmap).drawRect(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f, paint);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }
}
