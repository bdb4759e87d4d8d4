/*
 * Robolectric tests drive the home screen's Project tab through its views and dialogs, checking
 * the empty state, the Mockup and Design lists, the select bar and a credit unlock against saved
 * work. Each test saves work with the savedProject and savedDesign helpers, opens the home
 * activity, switches to the Project tab and finds the fragment by the ViewPager's switcher tag.
 * Item counts are then read from whichever RecyclerView sits in the container. Saved work stays on
 * disk from one test to the next, which is why setUp clears it first. Dialogs are reached as
 * ShadowDialog's latest dialog, so the click that opens one must come before the lookup.
 */
package prilaren.com.pack.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.mockupfor.everything.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.dialog.AskDeleteDialog;
import prilaren.com.pack.dialog.MoreDialog;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.view.DeleteProjectView;
import testsupport.AppTests;

@RunWith(RobolectricTestRunner.class)
public class ProjectFragmentTest extends AppTests {

    /** Saved work of an earlier test is removed, so each test starts with none. */
    @Before
    public void setUp() {
        removeSavedWork();
    }

    /**
     * Uses template 101; the pro-mockup test passes 104 instead.
     */
    private static Project savedProject() throws Exception {
        return savedProject(101);
    }

    /** A mockup saved from the template, as the editor leaves it. */
    private static Project savedProject(int templateId) throws Exception {
        // A one-slot array lets the lookup callback hand its result out of the lambda, since a
        // captured local must be effectively final.
        TemplateProject[] found = new TemplateProject[1];
        ConfigManager.getInstance().findTemplateById(templateId, t -> found[0] = t);
        // The lookup may answer later, so the test fails unless idleUntil reports that the
        // callback filled the slot within its 5000 limit.
        assertTrue(idleUntil(() -> found[0] != null, 5000));
        // The template's resource files are copied from the stub server folder into the template's
        // file directory, replacing any already there, so the project is created with those files
        // in place.
        File dir = new File(found[0].getFileDir());
        dir.mkdirs();
        for (File f : new File("stubs/server/content/templates/template_resource/template_resource_" + templateId).listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // createProject followed by saveProject with two bitmaps leaves the mockup on disk in the
        // state the Project tab lists.
        Project project = DataManager.getInstance().createProject(found[0]);
        project.saveProject(bitmap(), bitmap());
        return project;
    }

    /** A blank-canvas design saved as the design editor leaves it. */
    private static Design savedDesign() {
        // The design is both saved with a bitmap and added to DataManager, so the Project tab's
        // Design list can count it.
        Design design = new Design(400, 400, null, Color.WHITE, true);
        design.saveDesign(bitmap());
        DataManager.getInstance().addDesign(design);
        return design;
    }

    /**
     * A 40x40 solid blue ARGB_8888 bitmap; the tests check none of its pixels.
     */
    private static Bitmap bitmap() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    /**
     * Position 1 in the FragmentPagerAdapter-style tag android:switcher:<pager id>:<position> is
     * the Project page; the test fails here if that page was never attached.
     */
    private static ProjectFragment openProjectTab(MainActivity main) {
        main.findViewById(R.id.tabProject).performClick();
        idle(500);
        ProjectFragment fragment = (ProjectFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        assertNotNull(fragment);
        return fragment;
    }

    /** The list shown in the Project tab's container, after it was laid out. */
    private static RecyclerView shownList(ProjectFragment fragment) {
        // The root goes through layOut before the search. The container may hold either the Mockup
        // or the Design list, so the first RecyclerView found is whichever one is current, and
        // null means none is there.
        View root = layOut(fragment.getView());
        for (View v : views(root.findViewById(R.id.containerView))) {
            if (v instanceof RecyclerView) {
                return (RecyclerView) v;
            }
        }
        return null;
    }

    /**
     * This throws a NullPointerException if the id is not in the fragment's layout.
     */
    private static int visibility(ProjectFragment fragment, int id) {
        return fragment.getView().findViewById(id).getVisibility();
    }

    /** Job 27: the empty state, then the Mockup and Design lists from the saved work. */
    @Test
    public void projectTabShowsEmptyStateThenSavedMockupsAndDesigns() throws Exception {
        MainActivity main = openHome();
        ProjectFragment fragment = openProjectTab(main);
        assertEquals(View.VISIBLE, visibility(fragment, R.id.emptyView));
        assertEquals(View.GONE, visibility(fragment, R.id.tabBar));

        // The test switches to the Template tab and back so the Project tab shows work saved after
        // the tab was first opened.
        savedProject();
        savedDesign();
        main.findViewById(R.id.tabTemplate).performClick();
        idle(200);
        openProjectTab(main);
        // The earlier fragment reference is still the one checked, so this relies on the pager
        // keeping the same fragment.
        assertEquals(View.VISIBLE, visibility(fragment, R.id.tabBar));
        assertEquals(View.VISIBLE, visibility(fragment, R.id.containerView));
        assertEquals(1, shownList(fragment).getAdapter().getItemCount());

        // tvTabDesign swaps the container to the Design list, which holds the single saved design.
        fragment.getView().findViewById(R.id.tvTabDesign).performClick();
        idle(500);
        assertEquals(1, shownList(fragment).getAdapter().getItemCount());
    }

    /**
     * Job 31: duplicate and delete from the more sheet, then delete all mockups from the select
     * bar; the designs left then show alone, and duplicate the same way.
     */
    @Test
    public void duplicateAndDeleteProjects() throws Exception {
        // first is kept so the test can check later that deleting all mockups removed its root
        // folder.
        Project first = savedProject();
        savedProject();
        savedDesign();
        MainActivity main = openHome();
        ProjectFragment fragment = openProjectTab(main);
        RecyclerView list = shownList(fragment);
        // Two mockups are listed; the design is on the other tab.
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.ivMore).performClick();
        MoreDialog more = (MoreDialog) ShadowDialog.getLatestDialog();
        more.findViewById(R.id.tabDuplicate).performClick();
        idle(300);
        list = shownList(fragment);
        // Duplicating adds a mockup, so the count goes from 2 to 3.
        assertEquals(3, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.ivMore).performClick();
        idle(100);
        // The old more reference is clicked after the sheet is opened again, so this step relies
        // on the fragment reusing one MoreDialog instance.
        more.findViewById(R.id.tabDelete).performClick();
        idle(100);
        AskDeleteDialog ask = (AskDeleteDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tvDelete).performClick();
        idle(300);
        list = shownList(fragment);
        // Delete, confirmed in AskDeleteDialog, takes the count from 3 back to 2.
        assertEquals(2, list.getAdapter().getItemCount());

        // Long press selects one; "select all" adds the other.
        list.getChildAt(0).findViewById(R.id.ivImage).performLongClick();
        // The select bar is added to the activity's content frame, so findBar looks there and not
        // in the fragment.
        DeleteProjectView bar = findBar((ViewGroup) main.findViewById(android.R.id.content));
        assertNotNull("long press shows no select bar", bar);
        bar.findViewById(R.id.btnSelectAll).performClick();
        bar.findViewById(R.id.btnDelete).performClick();
        idle(100);
        ((AskDeleteDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tvDelete).performClick();
        idle(500);
        // With both mockups deleted, the first project's folder is gone and the bar is removed.
        // The tab bar is hidden with only designs left, and the list shown holds the one design.
        assertFalse(new File(first.getRootPath()).exists());
        assertTrue(findBar((ViewGroup) main.findViewById(android.R.id.content)) == null);
        assertEquals(View.GONE, visibility(fragment, R.id.tabBar));
        list = shownList(fragment);
        assertEquals(1, list.getAdapter().getItemCount());
        // A design duplicates from its own more sheet the same way, so the count goes from 1 to 2.
        list.getChildAt(0).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tabDuplicate).performClick();
        idle(300);
        assertEquals(2, shownList(fragment).getAdapter().getItemCount());
    }

    /** Job 29 from the Project tab: saving a pro mockup spends credits and frees it for 3 days. */
    @Test
    public void proMockupUnlocksWithCreditsFromMoreSheet() throws Exception {
        // Template 104 gives the pro mockup. BillingClient state is reset before ten credits are
        // bought.
        Project pro = savedProject(104);
        BillingClient.resetForTest();
        buyTenCredits();
        int before = UserManager.getInstance().getCreditsManager().getCredits();
        // At least ten, since credits may already be held.
        assertTrue(before >= 10);

        MainActivity main = openHome();
        ProjectFragment fragment = openProjectTab(main);
        View item = shownList(fragment).getChildAt(0);
        // The pro item shows ivVip before it is unlocked.
        assertEquals(View.VISIBLE, item.findViewById(R.id.ivVip).getVisibility());
        item.findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tabSave).performClick();
        idle(300);
        PurchaseCreditsDialog dialog = (PurchaseCreditsDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutUseCredits).getVisibility());
        // The dialog shows a cost of 4, the amount later taken from the balance.
        assertEquals("4", ((TextView) dialog.findViewById(R.id.tvCreditsCost)).getText().toString());
        // now is taken before the confirm click, so the unlock start recorded during that click
        // must be at or after it.
        long now = System.currentTimeMillis();
        dialog.findViewById(R.id.btnConfirmUse).performClick();
        idle(500);

        assertEquals(before - 4, UserManager.getInstance().getCreditsManager().getCredits());
        assertTrue(pro.inUnlockTime());
        long start = UnlockManager.getInstance().getMockupUnlockStartTime(104);
        assertTrue(start >= now);
        // The end is exactly start plus 3 days: 3 * 24 * 60 * 60 * 1000 = 259200000 ms. The 3L
        // keeps the product in long arithmetic.
        assertEquals(start + 3L * 24 * 60 * 60 * 1000, UnlockManager.getInstance().getMockupUnlockEndTime(104));
        assertTrue(dialogTexts().contains(main.getString(R.string.credits_unlocked_mockup_success)));
    }

    /**
     * Only direct children of the content frame are checked; the first DeleteProjectView is
     * returned, or null when none is attached.
     */
    private static DeleteProjectView findBar(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof DeleteProjectView) {
                return (DeleteProjectView) content.getChildAt(i);
            }
        }
        return null;
    }
}
