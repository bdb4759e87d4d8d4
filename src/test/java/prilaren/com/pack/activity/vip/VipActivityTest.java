package prilaren.com.pack.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.mockupfor.everything.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import prilaren.com.pack.activity.ResultActivity;
import prilaren.com.pack.activity.SettingActivity;
import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.billing.BillingHelper;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.dialog.RatingDialog;
import testsupport.AppTests;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest extends AppTests {

    /** A trial started by an earlier test of this JVM is ended; the store forgets its purchases. */
    @Before
    public void clearStore() {
        BillingClient.resetForTest();
        BillingManager.endFreeTrial();
    }

    /** The home's VIP button: the paywall, once the store's prices are shown. */
    private static VipActivity openPaywall() {
        VipActivity vip = openFromHome(VipActivity.class, R.id.iv_vip);
        TextView yearly = vip.findViewById(R.id.tvYearlyPrice);
        assertTrue(idleUntil(() -> yearly.getText().toString().contains("$14.99"), 5000));
        return vip;
    }

    /** Taps the view until the screen starts another one (the editor ignores taps while it loads). */
    private static Intent tapUntilStarted(Activity activity, int id) {
        for (int i = 0; i < 20; i++) {
            activity.findViewById(id).performClick();
            idle(200);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("nothing started");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Job 51: the three plans with the store's prices; an unpaid flow leaves the user without VIP.
     */
    @Test
    public void vipButtonShowsPlansAndUnpaidPurchaseGrantsNothing() {
        VipActivity vip = openPaywall();
        assertTrue(text(vip, R.id.tvMonthlyPrice), text(vip, R.id.tvMonthlyPrice).contains("$4.99"));
        assertTrue(text(vip, R.id.tvOnetimePrice), text(vip, R.id.tvOnetimePrice).contains("$24.99"));
        assertEquals("only $1.25 / month", text(vip, R.id.tvYearlyMonthPrice));
        // The labels show what the store answered for these products.
        assertEquals("$4.99", BillingManager.getPreferenceString(BillingManager.SKU_MONTHLY, null));

        vip.findViewById(R.id.tabMonthly).performClick();
        vip.findViewById(R.id.btnPurchase).performClick();
        idle(500);
        assertFalse(BillingManager.hasAnyVip());
        assertFalse(vip.isFinishing());
    }

    /**
     * A pro template stays locked on save until a granted purchase makes the user VIP;
     * then it saves and shows no watermark.
     */
    @Test
    public void grantedVipUnlocksProTemplateAndRemovesWatermark() {
        EditActivity edit = openEditor(104);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tabWatermarkClick).getVisibility());
        Intent paywall = tapUntilStarted(edit, R.id.btnSave);
        assertEquals(VipActivity.class.getName(), paywall.getComponent().getClassName());

        buyVip(paywall);
        assertTrue(BillingManager.isVip());

        assertEquals(View.GONE, edit.findViewById(R.id.tabWatermarkClick).getVisibility());
        Intent saved = tapUntilStarted(edit, R.id.btnSave);
        assertEquals(ResultActivity.class.getName(), saved.getComponent().getClassName());
    }

    /**
     * Job 53: what the store account owns is restored when billing connects, but only with a
     * verifying key; a purchase the store no longer lists is taken away. Restore shows the tutorial.
     */
    @Test
    public void ownedPurchasesAreRestoredOnlyWhenSigned() {
        BillingClient.addOwnedPurchaseForTest(BillingManager.SKU_ONE_TIME);
        BillingHelper.getInstance().init(RuntimeEnvironment.getApplication(), "");
        assertFalse(BillingManager.isVip());
        BillingHelper.getInstance().init(RuntimeEnvironment.getApplication(), BillingClient.getSigningKeyForTest());
        assertTrue(BillingManager.isVip());
        BillingClient.resetForTest();
        BillingHelper.getInstance().queryPurchases();
        assertFalse(BillingManager.hasAnyVip());

        // A paid flow whose purchase doesn't verify gives nothing either.
        BillingHelper.getInstance().init(RuntimeEnvironment.getApplication(), "");
        BillingClient.grantPurchaseForTest(BillingManager.SKU_MONTHLY);
        VipActivity vip = openPaywall();
        vip.findViewById(R.id.tabMonthly).performClick();
        vip.findViewById(R.id.btnPurchase).performClick();
        idle(300);
        assertFalse(BillingManager.hasAnyVip());

        vip.findViewById(R.id.btnRestore).performClick();
        idle(500);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof RestoreTipsDialog);
        assertTrue(texts(tips.getWindow().getDecorView()).contains("Same store account"));
    }

    /**
     * Job 54: when the rating offer comes up in place of the paywall, rating starts a 3-day trial
     * that Settings shows and that removes the watermark.
     */
    @Test
    public void ratingOfferGivesThreeDayTrial() throws Exception {
        EditActivity edit = openEditor(104);
        setRatingPercent(100);
        // The offer comes at the second paywall opening from the editor (canShowVipRatingTime 2).
        assertEquals(VipActivity.class.getName(), tapUntilStarted(edit, R.id.tabWatermarkClick).getComponent().getClassName());
        edit.findViewById(R.id.tabWatermarkClick).performClick();
        idle(200);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(shadowOf(edit).getNextStartedActivity() == null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRate).performClick();
        assertTrue(shadowOf(edit).getNextStartedActivity().getDataString().startsWith("market://"));
        assertFalse(BillingManager.isFreeTrialActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue(BillingManager.isFreeTrialActive());
        assertFalse(BillingManager.isVip());
        assertEquals(View.GONE, edit.findViewById(R.id.tabWatermarkClick).getVisibility());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(texts(settings.getWindow().getDecorView()).contains("3 days left"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tab_credits).getVisibility());
    }

    /** The server config's rating chance (config/config.json "rating"). */
    private static void setRatingPercent(int percent) throws Exception {
        Field rating = Config.class.getDeclaredField("rating");
        rating.setAccessible(true);
        rating.setInt(ConfigManager.getInstance().getConfig(), percent);
    }
}
