/*
 * Opens the home screen through openHome and waits until its template-group list has more than two
 * rows. The tests then drive the tabs, the "+" menu, the row links, the search row, template
 * tiles, the heart and the request dialog, checking the intents started and the data stored. Rows
 * are found by the text under their category title, and every helper re-lays the window first,
 * because a later looper traversal can undo a manual layout. Started intents are taken from the
 * activity's shadow one at a time, so each getNextStartedActivity consumes the intent of the click
 * before it.
 */
package prilaren.com.pack.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.CanvasSizeActivity;
import prilaren.com.pack.activity.SearchActivity;
import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.activity.gallery.GalleryPhotoActivity;
import prilaren.com.pack.activity.kinds.TemplateKindsActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.dialog.EditRequestDialog;
import prilaren.com.pack.dialog.SubmitSuccessDialog;
import testsupport.AppTests;

/** Jobs 3, 4, 6, 7 and 8 on the home screen: tabs, "+" menu, mockup rows, open, collect, request. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTests {

    /** The home as SplashActivity opens it, once the mockup rows are loaded and laid out. */
    private static MainActivity homeWithRows() {
        MainActivity main = openHome();
        // A count above two is taken as the sign that the loaded rows have arrived; the test fails
        // here if they do not come within 5000.
        assertTrue(idleUntil(() -> rows(main).getAdapter().getItemCount() > 2, 5000));
        layout(main);
        return main;
    }

    private static RecyclerView rows(Activity main) {
        return main.findViewById(R.id.rvTemplateGroup);
    }

    /** Lays the screen out at phone size (the looper's next traversal may undo it: call before reading). */
    private static void layout(Activity activity) {
        // Idling first lets pending traversals run, so the manual layOut is the last layout
        // applied before the caller reads views.
        idle(200);
        layOut(activity.getWindow().getDecorView());
    }

    /** The row of the named group. */
    private static View row(Activity main, String name) {
        // Scans only the attached children, the rows currently laid out, and returns the first
        // whose tvCategory texts contain name. A row scrolled away is not found and raises an
        // AssertionError listing the visible texts.
        layout(main);
        RecyclerView rows = rows(main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            View title = child.findViewById(R.id.tvCategory);
            if (title != null && texts(title).contains(name)) {
                return child;
            }
        }
        throw new AssertionError("no row " + name + " in " + texts(rows));
    }

    private static RecyclerView items(View row) {
        return row.findViewById(R.id.rvTemplate);
    }

    @Test
    public void homeShowsMockupRowsTabsAndAddMenuRoutes() {
        MainActivity main = homeWithRows();
        List<String> texts = texts(rows(main));
        // containsAll ignores order and extra rows; the message prints what was actually shown.
        assertTrue(texts.toString(), texts.containsAll(List.of("T-shirt", "Mug", "Card", "Request a template")));
        assertEquals(2, items(row(main, "T-shirt")).getAdapter().getItemCount());
        assertEquals(2, items(row(main, "Card")).getAdapter().getItemCount());

        // Project tab, and its empty state's button back to the templates.
        main.findViewById(R.id.tabProject).performClick();
        idle(300);
        ViewGroup pager = main.findViewById(R.id.viewPager);
        // Page 1 of the pager is the project tab and page 0 the templates; the selected state of
        // tvProject and tvTemplate follows the page.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) pager).getCurrentItem());
        assertTrue(main.findViewById(R.id.tvProject).isSelected());
        main.findViewById(R.id.btnGoHome).performClick();
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) pager).getCurrentItem());
        assertTrue(main.findViewById(R.id.tvTemplate).isSelected());

        // The "+" menu and its three routes; each screen opens.
        View menu = main.findViewById(R.id.rl_add_menu);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_custom_mockup_tips).getVisibility());
        // routes and fromTypes are parallel arrays: index i pairs a menu entry with the fromType
        // its intent must carry. -1 marks the new-canvas route, which opens CanvasSizeActivity. It
        // equals the getIntExtra default, so the check also holds when that intent sends no
        // fromType.
        int[] routes = {R.id.rl_custom_mockup, R.id.rl_new_canvas, R.id.rl_remove_bg};
        int[] fromTypes = {8, -1, 9};
        for (int i = 0; i < routes.length; i++) {
            // The menu is reopened on each pass, since choosing a route hides it again.
            main.findViewById(R.id.iv_add).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            main.findViewById(routes[i]).performClick();
            assertEquals(View.GONE, menu.getVisibility());
            Intent intent = shadowOf(main).getNextStartedActivity();
            Class<? extends Activity> type = fromTypes[i] == -1 ? CanvasSizeActivity.class : GalleryPhotoActivity.class;
            assertEquals(type.getName(), intent.getComponent().getClassName());
            assertEquals(fromTypes[i], intent.getIntExtra("fromType", -1));
            // Each target screen is built from the intent it was sent; not finishing after 300
            // shows it accepted that intent.
            Activity opened = Robolectric.buildActivity(type, intent).setup().get();
            idle(300);
            assertFalse(opened.isFinishing());
        }
        // The custom mockup was used, so its "new" tip is gone.
        assertEquals(View.GONE, main.findViewById(R.id.iv_custom_mockup_tips).getVisibility());
    }

    @Test
    public void rowAllOpensKindsAndSearchRowOpensSearch() {
        MainActivity main = homeWithRows();
        row(main, "Mug").findViewById(R.id.allView).performClick();
        Intent kinds = shadowOf(main).getNextStartedActivity();
        assertEquals(TemplateKindsActivity.class.getName(), kinds.getComponent().getClassName());
        assertEquals("Mug", kinds.getStringExtra("category"));

        LinearLayout searchRow = main.findViewById(R.id.ll_search_word);
        // Child 0 opens search with no word, child 2 passes the word "Tshirt", and the last child
        // opens search too.
        searchRow.getChildAt(0).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.hasExtra("word"));
        searchRow.getChildAt(2).performClick();
        assertEquals("Tshirt", shadowOf(main).getNextStartedActivity().getStringExtra("word"));
        searchRow.getChildAt(searchRow.getChildCount() - 1).performClick();
        assertEquals(SearchActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void tappedTemplateIsDownloadedAndOpensEditorAndCollectAddsRow() {
        MainActivity main = homeWithRows();
        View card = items(row(main, "Card")).getChildAt(1);
        // Cancelled at once, the download opens nothing; the next tap starts it again.
        card.performClick();
        // The latest dialog is the one the tap showed; its tvCancel stops the work. The 1500 idle
        // gives any late step time to start an activity, and none may.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        idle(1500);
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        card.performClick();
        // The second tap must get all the way to the editor, which is started asynchronously, so
        // the test polls up to 10000.
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("editFromType", -1));
        assertEquals("Card", edit.getStringExtra("templateCategoryName"));
        assertEquals("Greeting Card", edit.getStringExtra("templateName"));
        Project[] project = new Project[1];
        // findProject answers through a callback, so the project is stored in an array and polled
        // for. Id 106 is the Card row's second tile, and a non-empty clipGroup shows the saved
        // project holds the template's clips.
        DataManager.getInstance().findProject(edit.getLongExtra("projectId", -1), p -> project[0] = p);
        assertTrue(idleUntil(() -> project[0] != null, 3000));
        assertEquals(106, project[0].template.templateId);
        assertFalse(project[0].clipGroup.isEmpty());

        // The heart puts the template in a "Favourite" row on top.
        items(row(main, "Mug")).getChildAt(0).findViewById(R.id.ivCollect).performClick();
        idle(500);
        // row throws when no such row exists, so this line also asserts that the "Favourite" row
        // appeared.
        View collection = row(main, "Favourite");
        assertEquals(1, items(collection).getAdapter().getItemCount());
        List<TemplateProject> collected = new ArrayList<>();
        DataManager.getInstance().loadCollectedTemplates(collected::addAll);
        idle(300);
        // Index 0 is 103, the first tile of the Mug row, which was just collected.
        assertEquals(103, collected.get(0).templateId);
        // Tapping the heart again removes the row.
        items(row(main, "Mug")).getChildAt(0).findViewById(R.id.ivCollect).performClick();
        idle(500);
        // Re-laid out so the row list reflects the removal before its texts are read.
        layout(main);
        assertFalse(texts(rows(main)).contains("Favourite"));
    }

    @Test
    public void requestTemplateIsSentAsAnEvent() {
        MainActivity main = homeWithRows();
        // Scrolling to the last adapter position attaches the request row, without which
        // findViewById could not reach tvRequest.
        rows(main).scrollToPosition(rows(main).getAdapter().getItemCount() - 1);
        layout(main);
        main.findViewById(R.id.tvRequest).performClick();
        EditRequestDialog dialog = (EditRequestDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvRequestSubmit).performClick();
        // Submitting with an empty field leaves the dialog open.
        assertTrue("an empty request is not sent", dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etRequest)).setText(" a tote bag ");
        dialog.findViewById(R.id.tvRequestSubmit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubmitSuccessDialog);
        // The logged event is the fixed prefix followed by the trimmed request text, and a success
        // dialog replaces the request dialog.
        assertTrue(EventTracker.getLoggedEvents().contains("模板: 首页反馈_内容_a tote bag"));
    }
}
