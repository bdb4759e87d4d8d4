/*
 * Robolectric tests of buying credit packs and spending credits. The first test buys a pack from
 * Settings and checks the new balance. The second takes a locked pro logo with too few credits
 * through the paywall and the purchase dialog, buys a pack and spends credits to unlock logo 202
 * for three days. The third checks the price and account-state rules, and that VIP blocks credit
 * buying. Credits, unlock times and billing live in singletons that outlive each test, so the
 * @Before step resets logo 202 and the billing client. Each test measures balances against values
 * it read itself.
 */
package prilaren.com.pack.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.mockupfor.everything.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.activity.SettingActivity;
import prilaren.com.pack.activity.kinds.LogoKindsActivity;
import prilaren.com.pack.bean.CreditsConfig;
import prilaren.com.pack.billing.BillingHelper;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.settings.UserManager;
import testsupport.AppTests;

@RunWith(RobolectricTestRunner.class)
public class CreditsPurchaseActivityTest extends AppTests {

    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, the unlock window the spend step must write as end
     * minus start.
     */
    private static final long THREE_DAYS = 3L * 24 * 60 * 60 * 1000;

    /** The app trusts the stand-in's purchases; an unlock of the pro logo by an earlier test is undone. */
    @Before
    public void trustStandIn() {
        // Zero start and end times for logo 202 make its lock mark visible again, which openLogos
        // and the unlock test wait for.
        UnlockManager.getInstance().setLogoUnlockStartTime(202, 0);
        UnlockManager.getInstance().setLogoUnlockEndTime(202, 0);
        BillingClient.resetForTest();
        // The client's test signing key lets granted purchases verify. VipActivityTest shows that
        // with "" nothing is granted.
        BillingHelper.getInstance().init(RuntimeEnvironment.getApplication(), BillingClient.getSigningKeyForTest());
    }

    /**
     * The balance carries over from earlier tests, so assertions compare against a value read
     * beforehand, never against a fixed start.
     */
    private static int credits() {
        return UserManager.getInstance().getCreditsManager().getCredits();
    }

    private static CreditsPurchaseActivity openShop(Intent intent) {
        CreditsPurchaseActivity shop = Robolectric.buildActivity(CreditsPurchaseActivity.class, intent).setup().get();
        TextView low = shop.findViewById(R.id.tvLowPrice);
        // The low tier's label shows "$ 3.99" only after the product query answers, so waiting for
        // it ensures a tap on tabLow has a product to buy.
        assertTrue(idleUntil(() -> low.getText().toString().equals("$ 3.99"), 5000));
        return shop;
    }

    /** Buys the 10-credit pack (granted) in the shop and confirms the success dialog. */
    private static void buyTenCredits(CreditsPurchaseActivity shop) {
        // The grant has to be set before the tap so that the purchase flow the tap starts
        // completes as paid.
        BillingClient.grantPurchaseForTest(BillingManager.SKU_10_CREDITS);
        shop.findViewById(R.id.tabLow).performClick();
        idle(300);
        Dialog done = ShadowDialog.getLatestDialog();
        // A successful purchase shows an AskDialog, and confirming it with tvSure closes the shop.
        assertTrue(done instanceof AskDialog);
        done.findViewById(R.id.tvSure).performClick();
        idle(200);
        assertTrue(shop.isFinishing());
    }

    /** Job 52: a bought pack raises the balance that Settings shows. */
    @Test
    public void boughtPackRaisesBalanceInSettings() {
        // The controller is kept so Settings can be paused and resumed after the purchase.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        int before = credits();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tab_credits).getVisibility());
        settings.findViewById(R.id.tab_credits).performClick();
        idle(100);
        // Robolectric records the started intent instead of launching it, so the shop is built by
        // hand from that intent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(CreditsPurchaseActivity.class.getName(), intent.getComponent().getClassName());

        buyTenCredits(openShop(intent));
        assertEquals(before + 10, credits());
        // The label is read only after pause and resume, so the test expects Settings to refresh
        // the balance on resume.
        controller.pause().resume();
        assertEquals(String.valueOf(before + 10), ((TextView) settings.findViewById(R.id.tvCredits)).getText().toString());
    }

    /**
     * Job 29 on a pro logo with too few credits: the paywall first; back on the list the dialog
     * offers packs (mode 3), a pack bought there turns it into the spend step (mode 2), which frees
     * the logo for 3 days.
     */
    @Test
    public void tooFewCreditsBuyPackInDialogThenUnlock() {
        // This is the no-argument buyTenCredits inherited from AppTests, which opens its own shop.
        // It guarantees at least 10 credits.
        buyTenCredits();
        // Spending all but two leaves exactly 2. For example, a balance of 15 loses 13. Both
        // callbacks are null because no answer is needed.
        UserManager.getInstance().getCreditsManager().consumeCredits(credits() - 2, null, null);
        ActivityController<LogoKindsActivity> controller = openLogos();
        LogoKindsActivity kinds = controller.get();
        // With only 2 credits, a tap on the item holding the first visible lock starts the paywall
        // first.
        itemOf(findLock(kinds.getWindow().getDecorView())).performClick();
        idle(200);
        assertEquals(VipActivity.class.getName(), shadowOf(kinds).getNextStartedActivity().getComponent().getClassName());
        // Coming back to the list shows the purchase dialog in mode 3: the pro/pack offers are
        // visible and the spend row is hidden.
        controller.pause().resume();
        idle(300);
        PurchaseCreditsDialog dialog = (PurchaseCreditsDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutGoPro).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutUseCredits).getVisibility());

        BillingClient.grantPurchaseForTest(BillingManager.SKU_10_CREDITS);
        dialog.findViewById(R.id.btnBuy10Credits).performClick();
        idle(300);
        // 2 left before the purchase plus the 10-credit pack gives 12.
        assertEquals(12, credits());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        idle(200);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutUseCredits).getVisibility());
        // The cost label fills in asynchronously, so the test waits up to 3 s for "3".
        assertTrue(idleUntil(() -> "3".contentEquals(((TextView) dialog.findViewById(R.id.tvCreditsCost)).getText()), 3000));
        // The time is taken before confirming, so a start stamped during the spend must be at
        // least this value.
        long now = System.currentTimeMillis();
        dialog.findViewById(R.id.btnConfirmUse).performClick();
        idle(300);
        // 12 - 3 = 9 credits after the spend.
        assertEquals(9, credits());
        long start = UnlockManager.getInstance().getLogoUnlockStartTime(202);
        assertTrue(start >= now);
        assertEquals(start + THREE_DAYS, UnlockManager.getInstance().getLogoUnlockEndTime(202));
        // A fresh layout pass runs before the test checks that no lock mark remains visible.
        kinds.getWindow().getDecorView().requestLayout();
        idle(200);
        assertNull(findLock(kinds.getWindow().getDecorView()));
    }

    /**
     * The credit rules the unlock dialogs rest on: the price of a set of items, the account
     * states 0 (enough, nothing taken until spent), 2 (too few) and 3 (none); paid VIP hides the
     * credits row in Settings and blocks buying credits.
     */
    @Test
    public void creditRulesAndVipBlock() {
        List<Integer> total = new ArrayList<>();
        // The total arrives through the callback, possibly later. These three items must sum to
        // 10.
        CreditsConfig.getTotalPrice(Arrays.asList("singleMockup", "logo", "logo"), total::add);
        assertTrue(idleUntil(() -> !total.isEmpty(), 3000));
        assertEquals(Integer.valueOf(10), total.get(0));

        // At least 10 credits ensure that checking the full balance gives state 0.
        buyTenCredits();
        UserManager.Credits account = UserManager.getInstance().getCreditsManager();
        int balance = credits();
        List<Integer> states = new ArrayList<>();
        // Checking the balance gives 0 (enough), and checking balance + 1 gives 2 (too few).
        // Neither check takes credits, as the next assertion shows.
        account.checkCreditsAccountState(balance, true, states::add);
        account.checkCreditsAccountState(balance + 1, true, states::add);
        assertEquals(balance, credits());
        // Spending everything reports 0 through the callback. Then a cost of 1 on an empty account
        // gives 3. This yields the expected list [0, 2, 0, 3].
        account.consumeCredits(balance, states::add, null);
        account.checkCreditsAccountState(1, true, states::add);
        assertEquals(Arrays.asList(0, 2, 0, 3), states);
        assertEquals(0, credits());

        BillingClient.grantPurchaseForTest(BillingManager.SKU_MONTHLY);
        // The shop only supplies the activity for the monthly purchase flow. VIP is set when the
        // granted purchase is processed, which the test polls for.
        BillingManager.buyMonthlySub(openShop(new Intent(RuntimeEnvironment.getApplication(), CreditsPurchaseActivity.class)));
        assertTrue(idleUntil(BillingManager::isVip, 3000));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.tab_credits).getVisibility());
        // A VIP user sees the infinity sign instead of a number, and the credits row is gone.
        assertEquals("\u221e", ((TextView) settings.findViewById(R.id.tvCredits)).getText().toString());
        CreditsPurchaseActivity shop = openShop(new Intent(RuntimeEnvironment.getApplication(), CreditsPurchaseActivity.class));
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.tvAccess).getVisibility());
        BillingClient.grantPurchaseForTest(BillingManager.SKU_10_CREDITS);
        shop.findViewById(R.id.tabLow).performClick();
        idle(300);
        // The balance stays 0 because the granted pack is refused for a VIP user, who sees the
        // credit_purchase_check_tip dialog instead.
        assertEquals(0, credits());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(shop.getString(R.string.credit_purchase_check_tip)));
    }

    /** The logo list of a home logo group ("all"), with the extras LogoFragment gives it. */
    private static ActivityController<LogoKindsActivity> openLogos() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogoKindsActivity.class);
        intent.putExtra("designGroupType", 0);
        intent.putExtra("category", "Badges");
        // visible() attaches the window so the list lays out its items and lock marks can become
        // visible.
        ActivityController<LogoKindsActivity> controller = Robolectric.buildActivity(LogoKindsActivity.class, intent).setup().visible();
        assertTrue(idleUntil(() -> findLock(controller.get().getWindow().getDecorView()) != null, 5000));
        return controller;
    }

    /** The lock mark of a pro logo that is shown. */
    private static View findLock(View view) {
        // Invisible subtrees are skipped entirely, so a lock under a hidden parent counts as
        // absent. The search is depth-first and returns the first match in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == R.id.ivLock) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findLock(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list item (a RecyclerView child) that holds the view. */
    private static View itemOf(View view) {
        // The view must sit inside a RecyclerView. Otherwise the climb reaches a parent that is
        // not a View and the cast fails.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
