/*
 * Drives the design editor, opened with designFromType 2, through its save button into the export
 * dialog. The test answers the dialog with an id and a "Logo" or "Template" choice, then reads the
 * files the export writes under the export folder of the app's base directory. saveInExportMode
 * builds and saves the editor and hands the activity back through a one-element array, so a test
 * holds both the dialog and the activity it must wait on. answer fills the dialog's first EditText
 * and clicks the view whose text equals the button label, and export turns a relative path into a
 * file under the export folder.
 */
package prilaren.com.pack.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mockupfor.everything.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.dialog.EditDialog;
import prilaren.com.pack.utils.PermissionHelper;
import testsupport.AppTests;

/**
 * Job 60: the content tool's export. The design editor in mode 2 saves through the export dialog
 * into logo or template packages (resource folder, JSON, thumbnail) in app storage.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoTemplateExportTest extends AppTests {

    /** The editor in mode 2, saved: returns the export dialog it shows. */
    private static EditDialog saveInExportMode(DesignActivity[] out) {
        // Permissions are granted before the activity is built, because setup() runs its create
        // and resume steps right away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignActivity.class).putExtra("designFromType", 2);
        DesignActivity design = Robolectric.buildActivity(DesignActivity.class, intent).setup().get();
        // The activity leaves through the array because the return value is already taken by the
        // dialog, and callers need both.
        out[0] = design;
        idle(1500);
        // The surface a device gives the preview: its frame (blank, as GL draws nothing here) is
        // what the export saves as image and thumbnail.
        find(design.getWindow().getDecorView(), TextureView.class, null).setSurfaceTexture(new SurfaceTexture(0));
        design.findViewById(R.id.btnSave).performClick();
        // idleUntil gives whether the condition came true within 5000. Asserting it means a
        // missing dialog fails here, not as a ClassCastException on the cast below.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof EditDialog, 5000));
        return (EditDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Walks views(root) in order and returns the first view that is an instance of type and, when
     * text is non-null, whose text equals it exactly. It returns null when nothing matches. The
     * TextView cast runs only when text is given, so a text may be passed only with a TextView
     * type.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        for (View v : views(root)) {
            if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) {
                return type.cast(v);
            }
        }
        return null;
    }

    /**
     * The id goes into the first EditText found and the first TextView labelled exactly as button
     * is clicked. An empty id still clicks, which the missing-id test relies on.
     */
    private static void answer(Dialog dialog, String id, String button) {
        View root = dialog.getWindow().getDecorView();
        find(root, EditText.class, null).setText(id);
        find(root, TextView.class, button).performClick();
    }

    /**
     * Plain concatenation onto the base dir, so path takes forward slashes and no leading slash.
     * For example, "logo_thumbnail/logo_image_301.png" becomes base +
     * "/export/logo_thumbnail/logo_image_301.png".
     */
    private static File export(String path) {
        return new File(StorageDirs.getInstance().getBaseDir() + "/export/" + path);
    }

    @Test
    public void logoExportWritesPackageAndReturnsDesign() throws Exception {
        DesignActivity[] design = new DesignActivity[1];
        EditDialog dialog = saveInExportMode(design);
        answer(dialog, "301", "Logo");
        File json = export("logo_resource/logo_template_301/logo_template_301.json");
        // The editor finishing with RESULT_OK marks the export as done, so the JSON and images are
        // read only after this wait.
        assertTrue(idleUntil(() -> design[0].isFinishing(), 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(design[0]).getResultCode());

        JSONObject logo = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
        assertEquals(301, logo.getInt("logoId"));
        // A logo canvas is 1000 wide, whereas the template below is 3000.
        assertEquals(1000, logo.getInt("width"));
        assertEquals("logo_301_image.png", logo.getString("image"));
        // The new canvas's white background.
        assertEquals("background", logo.getJSONArray("elements").getJSONObject(0).getString("type"));
        assertTrue(export("logo_resource/logo_template_301/logo_301_image.png").isFile());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight without building a bitmap. The
        // check then bounds the thumbnail to a width of 1 to 300 and a height of at most 300.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(export("logo_thumbnail/logo_image_301.png").getPath(), o);
        assertTrue(o.outWidth > 0 && o.outWidth <= 300 && o.outHeight <= 300);
    }

    /** No id: the dialog stays; "Template": a template package, which leaves out the background. */
    @Test
    public void templateExportAndMissingId() throws Exception {
        DesignActivity[] design = new DesignActivity[1];
        EditDialog dialog = saveInExportMode(design);
        // With an empty id the same dialog must still show after 300 of idling; it is then
        // answered again on the next step, this time with 88.
        answer(dialog, "", "Template");
        idle(300);
        assertTrue(dialog.isShowing());

        answer(dialog, "88", "Template");
        assertTrue(idleUntil(() -> design[0].isFinishing(), 10000));
        File json = export("template_resource/template_resource_88/template_edit_88.json");
        JSONObject template = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
        assertEquals(88, template.getInt("templateId"));
        assertEquals(3000, template.getInt("width"));
        // Zero elements: unlike the logo, whose first element is the background, the template JSON
        // holds no elements for the blank canvas.
        assertEquals(0, template.getJSONArray("elements").length());
        // decodeFile gives null for a missing or unreadable file, so a non-null bitmap proves the
        // thumbnail is a decodable JPEG at that path.
        assertNotNull(BitmapFactory.decodeFile(export("template_thumbnail/template_thumbnail_88.jpg").getPath()));
    }
}
