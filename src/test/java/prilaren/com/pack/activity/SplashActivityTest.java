/*
 * Tests routing from the launcher's splash. A first run goes to the two-page guide, then to the
 * paywall, then home, and a later run goes straight home. launch resolves the manifest's launcher
 * activity, starts SplashActivity with that intent, asserts it finished and returns the intent it
 * started. The second test makes the user VIP through the test billing client so the guide leads
 * home, then resets billing. It next checks that the daily ad count resets only when the stored
 * date is older. Finally it sets App.nativeLibsFailed and checks that the splash shows a toast and
 * finishes only after 2 s.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.mockupfor.everything.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import prilaren.com.pack.App;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.billing.BillingHelper;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.mmkv.MmkvPrefs;
import testsupport.AppTests;

/** Jobs 1 and 2: the launcher's splash routing, the first-run guide and the paywall after it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTests {

    /** The app's stores outlive a test: each starts with the guide pending, as on a new install. */
    @Before
    public void newInstall() {
        StatusManager.getInstance().setShowSplashGuide(true);
    }

    /** Starts the manifest's launcher activity and returns the intent it starts next. */
    private static Intent launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity finds the launcher activity declared in the manifest; its package and
        // class fill the component so the intent matches a real launch.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // The splash must finish itself once it has routed; launch fails the test otherwise.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle(300);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Opens the guide and taps each page's button; returns the guide after the last tap. */
    private static SplashGuideActivity walkGuide(Intent intent) {
        SplashGuideActivity guide = Robolectric.buildActivity(SplashGuideActivity.class, intent).setup().get();
        // pages is filled in after setup, so it is waited on before its size of two is checked.
        assertTrue(idleUntil(() -> guide.pages != null, 5000));
        assertEquals(2, guide.pages.size());
        assertEquals("[Put your design on any product, T-shirts, mugs and more, NEXT]",
                texts(guide.pages.get(0).getView()).toString());
        guide.pages.get(0).getView().findViewById(R.id.btnNext).performClick();
        idle(100);
        assertEquals(1, guide.currentPage);
        // The first Next only turns to page 1 and starts nothing; the second finishes the guide,
        // and the caller reads what it started.
        assertNull(shadowOf(guide).getNextStartedActivity());
        guide.pages.get(1).getView().findViewById(R.id.btnNext).performClick();
        assertTrue(guide.isFinishing());
        return guide;
    }

    @Test
    public void newUserSeesGuideThenPaywallThenHome() {
        Intent first = launch();
        assertEquals(SplashGuideActivity.class.getName(), target(first));

        Intent paywall = shadowOf(walkGuide(first)).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), target(paywall));
        // The paywall opened from the guide carries finishJumpToMain and activityType 6, and by
        // now the stored guide flag is already false.
        assertTrue(paywall.getBooleanExtra("finishJumpToMain", false));
        assertEquals(6, paywall.getIntExtra("activityType", -1));
        assertTrue(!StatusManager.getStatusStore(RuntimeEnvironment.getApplication()).getBoolean("showSplashGuide", true));

        VipActivity vip = Robolectric.buildActivity(VipActivity.class, paywall).setup().get();
        idle(300);
        // Closing the paywall finishes it and starts the home with the intent checked next.
        vip.findViewById(R.id.btnClose).performClick();
        assertTrue(vip.isFinishing());
        Intent home = shadowOf(vip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), target(home));
        // The home is set up before the second launch, which must route to MainActivity now that
        // the guide flag is false.
        Robolectric.buildActivity(MainActivity.class, home).setup();

        // The second launch goes straight home.
        assertEquals(MainActivity.class.getName(), target(launch()));
    }

    @Test
    public void guideSkipsPaywallForVipDailyAdCountAndNoNativeLibs() {
        // A one-time purchase is added to the test billing client and billing is started with its
        // signing key; hasAnyVip is awaited for up to 5 s before launching.
        BillingClient.addOwnedPurchaseForTest(BillingManager.SKU_ONE_TIME);
        BillingHelper.getInstance().init(RuntimeEnvironment.getApplication(), BillingClient.getSigningKeyForTest());
        assertTrue(idleUntil(BillingManager::hasAnyVip, 5000));
        Intent first = launch();
        assertEquals(SplashGuideActivity.class.getName(), target(first));
        // With VIP, the guide's last page starts the home instead of the paywall.
        assertEquals(MainActivity.class.getName(), target(shadowOf(walkGuide(first)).getNextStartedActivity()));
        // Billing is reset and purchases are queried again, so the VIP state does not carry into
        // the rest of the test.
        BillingClient.resetForTest();
        BillingHelper.getInstance().queryPurchases();

        // The daily ad count starts again on the first launch of a new day, and only then.
        MmkvPrefs prefs = StatusManager.getStatusStore(RuntimeEnvironment.getApplication());
        // A stored date in the past makes this launch the first of a new day, so saveAdNum goes
        // from 3 to 0; the next launch falls on the same day, so a count of 2 stays 2.
        prefs.putString("useDate", "2000-01-01");
        prefs.putInt("saveAdNum", 3);
        launch();
        assertEquals(0, prefs.getInt("saveAdNum", -1));
        prefs.putInt("saveAdNum", 2);
        launch();
        assertEquals(2, prefs.getInt("saveAdNum", -1));

        // The flag is static, so the finally block resets it to keep later tests on the normal
        // path.
        App.nativeLibsFailed = true;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
            Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Not_Supported_Architecture),
                    ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(splash).getNextStartedActivity());
            // The splash stays open after the toast and starts nothing; moving the looper on by 2
            // s lets it finish.
            assertTrue(!splash.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertTrue(splash.isFinishing());
        } finally {
            App.nativeLibsFailed = false;
        }
    }
}
