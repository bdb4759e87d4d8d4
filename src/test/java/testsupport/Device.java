package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.mockupfor.everything.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.utils.PermissionHelper;

/**
 * The device around the app: its shared storage and the photos on it. Robolectric's own media
 * provider keeps MediaStore items as real files under the external storage, as a device does.
 */
public final class Device {
    private Device() {
    }

    /** Mounted shared storage, and the storage permission granted. */
    public static void grantStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
    }

    /** The files the app saved to the gallery (DCIM/<app name>). */
    public static List<File> galleryFiles() {
        Application app = RuntimeEnvironment.getApplication();
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/" + app.getString(R.string.app_name)).listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /** Saves a w x h photo, white with a red box over its middle half, under DCIM/Camera. */
    public static Uri addPhoto(String name, int w, int h) throws Exception {
        return addPhoto("DCIM/Camera", name, w, h);
    }

    /** The same photo in the given folder, e.g. "Pictures/Walls", as a camera app saves one. */
    public static Uri addPhoto(String folder, String name, int w, int h) throws Exception {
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
