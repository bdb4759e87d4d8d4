package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mockupfor.everything.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.LocalContentServer;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.RateDialog;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import testsupport.AppTests;

/** Jobs 55 and 56: the settings screen opened from the home, its pages and its rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static LocalContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTests.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTests.stopServer();
    }

    /** Home, the settings button, then the settings screen it starts. */
    private static SettingActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTests.idle(300);
        main.findViewById(R.id.iv_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        AppTests.idle(50);
        return settings;
    }

    /** ButterKnife takes one click per frame, so each click lets the looper run. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppTests.idle(50);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTests.idle(100);
        return activity;
    }

    private static String texts(Activity activity) {
        return AppTests.texts(activity.getWindow().getDecorView()).toString();
    }

    @Test
    public void legalAndInfoPagesOpenFromTheRows() {
        int credits = UserManager.getInstance().getCreditsManager().addCredits(12);
        SettingActivity settings = openSettings();
        assertEquals(String.valueOf(credits), ((TextView) settings.findViewById(R.id.tvCredits)).getText().toString());

        WebDetailActivity privacy = open(WebDetailActivity.class, click(settings, R.id.tabPrivacy));
        assertEquals("https://www.app-studio.example/privacy_policy.html",
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(texts(privacy).contains(privacy.getString(R.string.privacy_policy_withname)));

        SettingAgreementItemActivity terms = open(SettingAgreementItemActivity.class, click(settings, R.id.tabTerms));
        assertEquals("file:///android_asset/doc/pdf.html?termsofuse_en.pdf",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(texts(terms).contains(terms.getString(R.string.terms_of_use)));

        FAQActivity faq = open(FAQActivity.class, click(settings, R.id.tabFAQ));
        faq.findViewById(R.id.tabRestore).performClick();
        assertTrue(AppTests.idleUntil(() -> texts(faq).contains("Open the purchase page and tap Restore."), 3000));

        ProfessionMsgActivity pro = open(ProfessionMsgActivity.class, click(settings, R.id.tabProfession));
        assertTrue(AppTests.idleUntil(() -> texts(pro).contains("Monthly: $4.99 per month.\nYearly: $14.99 per year."), 3000));
    }

    @Test
    public void shareRateFeedbackAndInstagramRows() throws Exception {
        SettingActivity settings = openSettings();

        Intent share = click(settings, R.id.tabShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.mockupfor.everything"));

        Intent ins = click(settings, R.id.tabFollowIns);
        assertEquals("com.instagram.android", ins.getPackage());
        assertEquals("https://www.instagram.com/example_profile/", ins.getDataString());

        // Rate: the dialog's rate button opens the store page and marks the app rated.
        click(settings, R.id.tabRate);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        Intent store = click(rate.findViewById(R.id.tvRate), settings);
        assertEquals("market://details?id=com.mockupfor.everything", store.getDataString());
        assertFalse(rate.isShowing());
        assertTrue(StatusManager.getInstance().isHaveToRate());

        // Its other button leads to the feedback dialog, which posts what is typed.
        click(settings, R.id.tabRate);
        click(rate.findViewById(R.id.tvCancel), settings);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("Please add more mugs");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTests.idleUntil(() -> settings.getString(R.string.feedback_sent).equals(ShadowToast.getTextOfLatestToast()), 5000));
        List<String> posted = server.getPosted("/feedback/send");
        assertEquals(1, posted.size());
        JSONObject body = new JSONObject(posted.get(0));
        assertEquals("Please add more mugs", body.getString("content"));
        assertEquals("com.mockupfor.everything", body.getString("appName"));

        click(settings, R.id.tabFeedback);
        Dialog fromRow = ShadowDialog.getLatestDialog();
        assertTrue(fromRow != feedback && fromRow.isShowing() && fromRow.findViewById(R.id.feedback_input) != null);
    }

    /** The trial row shows only during the rating trial, with its length and the days left. */
    @Test
    public void trialRowFollowsTheTrial() {
        SettingActivity settings = openSettings();
        assertEquals(View.GONE, settings.findViewById(R.id.freeLayout).getVisibility());

        BillingManager.startFreeTrial(3);
        settings = Robolectric.buildActivity(SettingActivity.class, settings.getIntent()).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.freeLayout).getVisibility());
        assertEquals(settings.getString(R.string.day_free_trial, "3"), ((TextView) settings.findViewById(R.id.tvFreeTrial)).getText().toString());
        assertEquals(settings.getString(R.string.days_left, "3"), ((TextView) settings.findViewById(R.id.tvFreeLeft)).getText().toString());
    }

    /**
     * Empty feedback is not sent; without the Instagram app the row says so; a release build has
     * no debug menu behind the title.
     */
    @Test
    public void rowsWithoutWhatTheyNeed() {
        SettingActivity settings = openSettings();
        int posted = server.getPosted("/feedback/send").size();

        click(settings, R.id.tabFeedback);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTests.idle(200);
        assertEquals(settings.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(posted, server.getPosted("/feedback/send").size());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(settings, R.id.tabFollowIns);
        AppTests.idle(100);
        assertEquals(settings.getString(R.string.please_download_instagram), ShadowToast.getTextOfLatestToast());

        View title = settings.findViewById(R.id.tvSetting);
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog() == feedback);
    }

    private static Intent click(View view, Activity activity) {
        view.performClick();
        AppTests.idle(50);
        return shadowOf(activity).getNextStartedActivity();
    }
}
