/*
 * Opens the template showcase for template 103 and follows it from locked to usable. The heart
 * stores the template among the collected ones, three ad taps with no ad available unlock it, and
 * the same button then starts the editor. watchAd moves the main looper past the retry wait before
 * idling, so each call covers one full try. The second test counts threads named GlThread before
 * and after the screen closes, firing the texture views' destroyed callback by hand, and expects
 * exactly one fewer.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.mockupfor.everything.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.settings.UnlockManager;
import testsupport.AppTests;

/** Job 9: the template showcase, its favourite heart and the ad unlock with the "lucky star" fallback. */
@RunWith(RobolectricTestRunner.class)
public class ShowTemplateActivityTest extends AppTests {

    private static String label(ShowTemplateActivity show) {
        // Reads the ad button's label, which starts as Watch and must become Use it Now after the
        // unlock.
        return ((TextView) show.findViewById(R.id.tvWatchAd)).getText().toString();
    }

    /** One tap on the ad button: no ad loads, the app waits 1.5 s and tries once more. */
    private static void watchAd(ShowTemplateActivity show) {
        show.findViewById(R.id.tabWatchAd).performClick();
        // idleFor moves the main looper's clock past the 1.5 s wait so the retry runs; the
        // following idle lets what it posts run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        idle(100);
    }

    @Test
    public void collectThenUnlockWithoutAdDownloadAndOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTemplateActivity.class)
                .putExtra("templateId", 103);
        ShowTemplateActivity show = Robolectric.buildActivity(ShowTemplateActivity.class, intent).setup().get();
        // template is filled in after setup, so it is waited on for up to 5 s before its name is
        // read.
        assertTrue(idleUntil(() -> show.template != null, 5000));
        assertEquals("Coffee Mug", show.template.name);
        assertTrue("the ad button is hidden while locked", show.findViewById(R.id.tabWatchAd).isShown());
        assertEquals(View.INVISIBLE, show.findViewById(R.id.tabUnlock).getVisibility());
        assertEquals(show.getString(R.string.Watch), label(show));

        show.findViewById(R.id.ivCollect).performClick();
        idle(300);
        assertTrue(show.findViewById(R.id.ivCollect).isSelected());
        List<TemplateProject> collected = new ArrayList<>();
        // loadCollectedTemplates hands its list to a callback; idle(300) gives it time before the
        // first entry is read, which must be template 103.
        DataManager.getInstance().loadCollectedTemplates(collected::addAll);
        idle(300);
        assertEquals(103, collected.get(0).templateId);

        // No ad can load here; the first two tries only report the network, the third unlocks.
        watchAd(show);
        watchAd(show);
        // After two tries the template is still locked and the repeat toast is visible; only the
        // third try unlocks it and shows tabUnlock.
        assertTrue(UnlockManager.getInstance().isTemplateLocked(show.template));
        assertEquals(View.VISIBLE, show.findViewById(R.id.repeatToast).getVisibility());
        watchAd(show);
        assertFalse(UnlockManager.getInstance().isTemplateLocked(show.template));
        assertEquals(View.VISIBLE, show.findViewById(R.id.tabUnlock).getVisibility());
        // The label change is waited on for up to 10 s because it follows the unlock rather than
        // coming with it.
        assertTrue(idleUntil(() -> label(show).equals(show.getString(R.string.Use_it_Now)), 10000));

        // Once the template is unlocked, the same button starts the editor with editFromType 1 and
        // the template's name and category.
        show.findViewById(R.id.tabWatchAd).performClick();
        Intent edit = shadowOf(show).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("editFromType", -1));
        assertEquals("Coffee Mug", edit.getStringExtra("templateName"));
        assertEquals("Mug", edit.getStringExtra("templateCategoryName"));

        idle(100);
        show.findViewById(R.id.ivClose).performClick();
        assertTrue(show.isFinishing());
    }

    /** The before/after view's GL thread ends when the closed screen's view gives back its surface. */
    @Test
    public void compareRenderThreadEndsWithTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTemplateActivity.class)
                .putExtra("templateId", 103);
        ActivityController<ShowTemplateActivity> controller = Robolectric.buildActivity(ShowTemplateActivity.class, intent).setup();
        ShowTemplateActivity show = controller.get();
        // compareLayout is set only after loading, so it is waited on before the surface is given.
        assertTrue(idleUntil(() -> show.compareLayout != null, 5000));
        giveSurface(show.getWindow().getDecorView());
        idle(300);
        // The count is taken after the surface is given and the looper has run, so it includes the
        // compare view's render thread.
        long running = glThreads();
        show.findViewById(R.id.ivClose).performClick();
        // The controller is taken through pause, stop and destroy so the activity reaches the end
        // of its lifecycle after the close click.
        controller.pause().stop().destroy();
        // Android hands back the surface as the view leaves the window; Robolectric does not.
        for (View v : views(show.compareLayout)) {
            if (v instanceof TextureView) {
                ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
            }
        }
        // The count must fall by exactly one within 3 s; a render thread left running keeps it at
        // the old value and fails the test.
        assertTrue(idleUntil(() -> glThreads() == running - 1, 3000));
    }

    private static long glThreads() {
        // Counts live threads by name alone, so any thread named GlThread counts, whoever started
        // it.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("GlThread")).count();
    }
}
