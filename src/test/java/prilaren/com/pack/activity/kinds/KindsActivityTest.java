/*
 * Opens TemplateKindsActivity and LogoKindsActivity with category extras, then checks their tabs,
 * their group rows and tiles, and where a tile tap leads. list lays the window out before finding
 * a RecyclerView, since its rows are attached only by layout. tabs renders the tab texts with a
 * star on the selected one. saveColour writes solid-colour PNGs at a template's local paths,
 * giving the pro tile images to compare. The template test also checks collecting through
 * DataManager and the tile's looping comparison. The logo test runs the same screen twice: once to
 * open the design editor, once with toEdit false to return the picked logo id.
 */
package prilaren.com.pack.activity.kinds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.data.DataManager;
import testsupport.AppTests;

/** Jobs 4, 6, 7, 10 and 11 on the "all" screens: TemplateKindsActivity and LogoKindsActivity. */
@RunWith(RobolectricTestRunner.class)
public class KindsActivityTest extends AppTests {

    /**
     * Lays out before the lookup, because a RecyclerView creates its child views only during
     * layout; without it getChildAt on the result would find nothing.
     */
    private static RecyclerView list(Activity activity, int id) {
        layOut(activity.getWindow().getDecorView());
        return activity.findViewById(id);
    }

    /** The tab texts and which one is selected, e.g. "[T-shirt, *Mug, Card]". */
    private static String tabs(Activity activity, int id) {
        // getTouchables collects the clickable or focusable views under the container. Only
        // TextViews are kept, so other touchable views there never appear in the string.
        ViewGroup container = activity.findViewById(id);
        List<String> out = new ArrayList<>();
        for (View tab : container.getTouchables()) {
            if (tab instanceof TextView) {
                out.add((tab.isSelected() ? "*" : "") + ((TextView) tab).getText());
            }
        }
        return out.toString();
    }

    /**
     * Fills a 100×150 bitmap with one colour and saves it as PNG, creating the parent folders
     * first in case the template's local folder does not exist yet.
     */
    private static void saveColour(String path, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void templateKindsSelectsCategoryCollectsAndOpensEditor() throws Exception {
        TemplateProject travelMug = new TemplateProject();
        travelMug.templateId = 104;
        // Both paths are derived from the template, so templateId must be set to 104 before either
        // getter is called.
        saveColour(travelMug.getLocalBasePath(), Color.RED);
        saveColour(travelMug.getLocalMockupPath(), Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateKindsActivity.class)
                .putExtra("category", "Mug");
        TemplateKindsActivity kinds = Robolectric.buildActivity(TemplateKindsActivity.class, intent).setup().get();
        // The adapter field stays null until the screen has loaded its groups, so it serves as the
        // ready signal.
        assertTrue(idleUntil(() -> kinds.adapter != null, 5000));
        idle(300);
        // The actual tab string is the failure message. startsWith lets more tabs follow Card
        // while still requiring this order and Mug selected.
        assertTrue(tabs(kinds, R.id.tabContainer), tabs(kinds, R.id.tabContainer).startsWith("[T-shirt, *Mug, Card"));
        RecyclerView groups = list(kinds, R.id.rvGroups);
        assertTrue(texts(groups).toString(), texts(groups).containsAll(List.of("T-shirt", "Mug", "Card")));

        // Row 1 is Mug, in the laid-out order T-shirt, Mug, Card. Its second tile is Travel Mug,
        // id 104, as the later checks show.
        RecyclerView mugs = groups.getChildAt(1).findViewById(R.id.rvTemplate);
        assertEquals(2, mugs.getAdapter().getItemCount());
        mugs.getChildAt(1).findViewById(R.id.ivCollect).performClick();
        idle(300);
        List<TemplateProject> collected = new ArrayList<>();
        // Results arrive through a callback, hence the idle after. Only the last entry is checked,
        // so templates collected earlier do not matter.
        DataManager.getInstance().loadCollectedTemplates(collected::addAll);
        idle(300);
        assertEquals(104, collected.get(collected.size() - 1).templateId);

        mugs.getChildAt(1).performClick();
        // The editor intent is started only after asynchronous work, so the test polls up to 10000
        // for it.
        assertTrue(idleUntil(() -> shadowOf(kinds).peekNextStartedActivity() != null, 10000));
        Intent edit = shadowOf(kinds).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("editFromType", -1));
        assertEquals("Travel Mug", edit.getStringExtra("templateName"));
        assertEquals("Mug", edit.getStringExtra("templateCategoryName"));

        // Travel Mug is pro: its tile loops the before (red) / after (blue) comparison, which
        // starts with the before side over most of the tile. Frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // With the Choreographer paused, the 600 advanced here is what lets animation frames run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle(500);
        // The compare view is laid out explicitly so it has a size to draw into, then the clock
        // moves another 500.
        View compare = layOut(mugs.getChildAt(1).findViewById(R.id.ivCompare));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        compare.draw(new Canvas(shot));
        // Pixel (300, 960) lies in the left part of the 1080-wide shot, which the before side
        // covers early in the loop; red there means the before image is drawn.
        assertEquals(Color.RED, shot.getPixel(300, 960));
    }

    @Test
    public void logoKindsOpensDesignOrReturnsLogo() {
        // designGroupType 2 with "Cutouts" gives exactly one tab and a single logo tile, as the
        // next assertions require.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogoKindsActivity.class)
                .putExtra("designGroupType", 2).putExtra("category", "Cutouts");
        LogoKindsActivity kinds = Robolectric.buildActivity(LogoKindsActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> kinds.groupAdapter != null, 5000));
        idle(300);
        assertEquals("[*Cutouts]", tabs(kinds, R.id.tabLayout));
        RecyclerView logos = list(kinds, R.id.recyclerView).getChildAt(0).findViewById(R.id.rvTemplate);
        assertEquals(1, logos.getAdapter().getItemCount());
        logos.getChildAt(0).performClick();
        assertTrue(idleUntil(() -> shadowOf(kinds).peekNextStartedActivity() != null, 10000));
        Intent design = shadowOf(kinds).getNextStartedActivity();
        assertEquals(DesignActivity.class.getName(), design.getComponent().getClassName());
        assertEquals(0, design.getIntExtra("designFromType", -1));
        // activityType 3 and a designJsonPath that already exists as a file show the design was
        // written before the editor was asked for.
        assertEquals(3, design.getIntExtra("activityType", -1));
        assertTrue(new File(design.getStringExtra("designJsonPath")).isFile());

        // Picked for an image box (toEdit false): the logo id goes back to the caller.
        intent.putExtra("toEdit", false);
        // The changed intent builds a second, separate activity; the first one is left as it was.
        LogoKindsActivity pick = Robolectric.buildActivity(LogoKindsActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> pick.groupAdapter != null, 5000));
        idle(300);
        list(pick, R.id.recyclerView).getChildAt(0).<RecyclerView>findViewById(R.id.rvTemplate).getChildAt(0).performClick();
        idle(300);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The -1 default makes a missing extra fail; 301 is the logo id read back as a long.
        assertEquals(301, shadowOf(pick).getResultIntent().getLongExtra("logoId", -1));
    }
}
