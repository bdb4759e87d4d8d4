/*
 * A Robolectric test opens the design editor on a single white photo layer and checks that the
 * eraser panel's Auto and Invert steps each add one undo. The photo is saved to the images
 * directory and wrapped in a design, and the design's info path is passed to DesignActivity. Auto
 * must leave one file under images/cutout and close its dialog before Invert runs. Of the three
 * undos that follow, only the third may show the no-more-undos dialog.
 */
package prilaren.com.pack.activity.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.utils.BitmapUtil;
import testsupport.AppTests;

/**
 * Job 40's eraser on the photo layer that remove-background opens (job 45): Auto and Invert are
 * the panel's own undo steps.
 */
@RunWith(RobolectricTestRunner.class)
public class EditEraserPanelTest extends AppTests {

    /**
     * Returns true only when the latest dialog is showing and contains the No_more_undos text; no
     * dialog, a closed one or one with other text gives false.
     */
    private static boolean noMoreUndosShown(DesignActivity editor) {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && dialogTexts().contains(editor.getString(R.string.No_more_undos));
    }

    @Test
    public void autoCutoutThenInvertAndUndo() throws Exception {
        // The storage folders are created before the photo is saved into one of them.
        StorageDirs.getInstance().initDirs();
        // A plain 200x160 white bitmap is enough, since the test checks only files and undo
        // counts.
        Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        String path = StorageDirs.getInstance().getImagesDir() + "photo.png";
        BitmapUtil.saveToPath(photo, path);
        // A photo layer in the design editor, opened as GalleryPhotoActivity opens one.
        Design design = TempDesign.createByMedia(new MediaMetadata(MediaType.STATIC_IMAGE, path));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignActivity.class)
                .putExtra("designFromType", 5).putExtra("designJsonPath", design.getInfoPath())
                .putExtra("activityType", 3);
        // setup and visible attach the editor's window, and tabContent then goes through
        // giveSurface.
        DesignActivity editor = Robolectric.buildActivity(DesignActivity.class, intent).setup().visible().get();
        idle(1000);
        giveSurface(editor.findViewById(R.id.tabContent));
        idle(500);
        // The dialog that is latest after loading is dismissed so it does not cover the clicks
        // below; this throws if no dialog was shown.
        ShadowDialog.getLatestDialog().dismiss();

        // Layers -> the photo layer -> eraser.
        editor.findViewById(R.id.btnLayer).performClick();
        RecyclerView layers = editor.findViewById(R.id.rvListLayers);
        // Item 0 of the layer list is the photo layer, the design's only layer.
        clickItem(layers, 0);
        idle(300);
        editor.findViewById(R.id.btnEditEraser).performClick();
        idle(500);

        // Auto cuts the layer out through CutoutHelper; Invert then flips the mask.
        editor.findViewById(R.id.btnEditAuto).performClick();
        File cutoutDir = new File(StorageDirs.getInstance().getImagesDir(), "images/cutout");
        // Auto counts as done once exactly one file exists in images/cutout, within the 10000
        // limit, and the latest dialog has closed.
        assertTrue(idleUntil(() -> cutoutDir.list() != null && cutoutDir.list().length == 1, 10000));
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        idle(500);
        editor.findViewById(R.id.btnEditInvert).performClick();
        idle(500);

        // Both are undoable steps; a third undo has nothing left.
        View undo = editor.findViewById(R.id.btnUndo);
        undo.performClick();
        idle(200);
        undo.performClick();
        idle(200);
        // The first two undos reverse Invert and Auto without the empty-undo dialog; the third
        // finds nothing left.
        assertFalse(noMoreUndosShown(editor));
        undo.performClick();
        idle(200);
        assertTrue(noMoreUndosShown(editor));
    }
}
