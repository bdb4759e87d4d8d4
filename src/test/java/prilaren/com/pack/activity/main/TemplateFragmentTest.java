/*
 * Robolectric tests walk the home screen's Designs page: its three tabs of logo groups, the "all"
 * link into the kinds screen, two routes to the page from the mockup page, and what tapping a free
 * or a paid logo starts. Helpers reach views by id after laying out the decor view. groups gives
 * the group list, logos gives the logo tiles of its first row, and tab clicks a tab by position.
 * Results are checked through started intents and ShadowDialog, and these are cleared or reset
 * before the steps that read them.
 */
package prilaren.com.pack.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;
import com.prilaren.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.activity.kinds.LogoKindsActivity;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.view.TemplateBannerView;
import testsupport.AppTests;

/** Jobs 10 and 11 on the home's Designs page: the three tabs, "all", and opening a logo in the editor. */
@RunWith(RobolectricTestRunner.class)
public class TemplateFragmentTest extends AppTests {

    private static MainActivity openDesigns() {
        MainActivity main = openHome();
        main.findViewById(R.id.ll_design).performClick();
        idle(500);
        return main;
    }

    /**
     * The decor view goes through layOut before rvGroups is returned, since callers read its
     * children with getChildAt.
     */
    private static RecyclerView groups(Activity main) {
        layOut(main.getWindow().getDecorView());
        return main.findViewById(R.id.rvGroups);
    }

    private static List<String> shownGroups(Activity main) {
        return texts(groups(main));
    }

    /** The logo tiles of the first group shown. */
    private static RecyclerView logos(Activity main) {
        // Index 0 is the first group shown at that moment, so what it holds changes with the
        // selected tab.
        return groups(main).getChildAt(0).findViewById(R.id.rvLogo);
    }

    /**
     * In the test below, the page opens with Featured among the groups, index 1 leads to Badges
     * and index 2 to Cutouts.
     */
    private static void tab(Activity main, int index) {
        RecyclerView tabs = main.findViewById(R.id.rvTabs);
        tabs.getChildAt(index).performClick();
        idle(200);
    }

    @Test
    public void designTabsListGroupsAndAllOpensKinds() {
        MainActivity main = openDesigns();
        // The shown group titles serve as the failure message, so a missing Featured reports what
        // was listed instead.
        assertTrue(shownGroups(main).toString(), shownGroups(main).contains("Featured"));
        assertEquals(2, logos(main).getAdapter().getItemCount());
        tab(main, 1);
        assertTrue(shownGroups(main).contains("Badges"));
        tab(main, 2);
        assertTrue(shownGroups(main).contains("Cutouts"));
        assertEquals(1, logos(main).getAdapter().getItemCount());

        // On tab 2, the first group's all link starts LogoKindsActivity with designGroupType 2 and
        // category Cutouts; reached from the Logos tab, the same link gives type 1.
        groups(main).getChildAt(0).findViewById(R.id.allView).performClick();
        Intent kinds = shadowOf(main).getNextStartedActivity();
        assertEquals(LogoKindsActivity.class.getName(), kinds.getComponent().getClassName());
        assertEquals(2, kinds.getIntExtra("designGroupType", -1));
        assertEquals("Cutouts", kinds.getStringExtra("category"));

        // The mockup page's Logo tab leads here too, on the Logos tab.
        main.findViewById(R.id.ll_mockup).performClick();
        idle(300);
        LinearLayout searchRow = main.findViewById(R.id.ll_search_word);
        // The fourth child of the search row opens the Designs page on its Badges tab.
        searchRow.getChildAt(3).performClick();
        idle(300);
        assertTrue(shownGroups(main).contains("Badges"));
        groups(main).getChildAt(0).findViewById(R.id.allView).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("designGroupType", -1));

        // The cutout banner among the mockup rows leads to the Cutout tab.
        main.findViewById(R.id.ll_mockup).performClick();
        idle(300);
        RecyclerView rows = main.findViewById(R.id.rvTemplateGroup);
        // Scrolling to position 3 and laying out again brings the banner row among the attached
        // children; the loop keeps the last TemplateBannerView it finds.
        rows.scrollToPosition(3);
        groups(main);
        View banner = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TemplateBannerView) {
                banner = rows.getChildAt(i);
            }
        }
        // The row texts are the failure message if no banner is attached.
        assertNotNull(texts(rows).toString(), banner);
        banner.findViewById(R.id.ivBanner).performClick();
        idle(300);
        assertTrue(shownGroups(main).contains("Cutouts"));
    }

    @Test
    public void freeLogoOpensDesignEditorPaidLogoAsksToPay() throws Exception {
        MainActivity main = openDesigns();
        logos(main).getChildAt(0).performClick();
        // Tile 0 is free: the editor intent has designFromType 0 and activityType 3, and
        // designJsonPath names a JSON file.
        Intent design = started(main);
        assertEquals(0, design.getIntExtra("designFromType", -1));
        assertEquals(3, design.getIntExtra("activityType", -1));
        // The downloaded logo becomes the design the editor opens with its layer.
        TempDesign logo = JsonUtils.readValue(new File(design.getStringExtra("designJsonPath")), TempDesign.class);
        assertEquals(201, logo.logoSources.logoId);
        // The editor is opened with that same intent, and one child in layerStickers means the
        // logo arrived as a layer.
        DesignActivity editor = open(DesignActivity.class, design);
        idle(1200);
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.layerStickers)).getChildCount());
        // Cleared so the paywall check reads the intent from the paid tap, not the editor intent.
        shadowOf(main).clearNextStartedActivities();

        // The paid logo: no credits leads to the paywall, credits to the credits dialog.
        assertEquals(0, UserManager.getInstance().getCreditsManager().getCredits());
        logos(main).getChildAt(1).performClick();
        idle(300);
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        buyTenCredits();
        assertEquals(10, UserManager.getInstance().getCreditsManager().getCredits());
        // ShadowDialog is reset so the latest dialog can only come from the second tap.
        ShadowDialog.reset();
        logos(main).getChildAt(1).performClick();
        idle(300);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().getClass().getName(), ShadowDialog.getLatestDialog() instanceof PurchaseCreditsDialog);
    }
}
