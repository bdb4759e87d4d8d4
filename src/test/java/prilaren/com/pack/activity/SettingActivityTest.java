/*
 * Drives the settings screen opened from the home and follows each row to what it starts: web and
 * asset pages for the info rows, a chooser, the Instagram intent, and the rate and feedback
 * dialogs. tapRow clicks, idles briefly and takes the next started intent, so each row's intent is
 * checked before the next tap. The second test keeps the rate dialog object from its first tap and
 * counts the server's posted feedback bodies. The order of its steps therefore matters: one send
 * is posted, then an empty send must leave the count at one.
 */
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import prilaren.com.pack.dialog.RateDialog;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import testsupport.AppTests;

/** Jobs 55 and 56: the settings screen opened from the home, its pages and its rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTests {

    /** Clicks and lets the looper run (ButterKnife takes one click a frame); returns what started. */
    private static Intent tapRow(View view, Activity activity) {
        // The 50 ms idle lets a click posted to the looper run before the started activity is
        // read; getNextStartedActivity also removes the intent, so a later tap sees only its own.
        view.performClick();
        idle(50);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent tapRow(Activity activity, int id) {
        return tapRow(activity.findViewById(id), activity);
    }

    /** The credits balance, no trial row without a trial, and the pages the info rows open. */
    @Test
    public void legalAndInfoPagesOpenFromTheRows() {
        // The value addCredits returns is what the credits row must show as text.
        int credits = UserManager.getInstance().getCreditsManager().addCredits(12);
        SettingActivity settings = openFromHome(SettingActivity.class, R.id.iv_setting);
        assertEquals(String.valueOf(credits), ((TextView) settings.findViewById(R.id.tvCredits)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.freeLayout).getVisibility());

        // open builds each page from the intent its row started, so the loaded URL and title come
        // from that intent.
        WebDetailActivity privacy = open(WebDetailActivity.class, tapRow(settings, R.id.tabPrivacy));
        assertEquals("https://www.app-studio.example/privacy_policy.html",
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(texts(privacy).contains(privacy.getString(R.string.privacy_policy_withname)));

        SettingAgreementItemActivity terms = open(SettingAgreementItemActivity.class, tapRow(settings, R.id.tabTerms));
        assertEquals("file:///android_asset/doc/pdf.html?termsofuse_en.pdf",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(texts(terms).contains(terms.getString(R.string.terms_of_use)));

        FAQActivity faq = open(FAQActivity.class, tapRow(settings, R.id.tabFAQ));
        faq.findViewById(R.id.tabRestore).performClick();
        // The FAQ answer is waited on for up to 3 s, since it can only appear after the restore
        // tab is tapped and the looper runs.
        assertTrue(idleUntil(() -> texts(faq).toString().contains("Open the purchase page and tap Restore."), 3000));

        ProfessionMsgActivity pro = open(ProfessionMsgActivity.class, tapRow(settings, R.id.tabProfession));
        assertTrue(idleUntil(() -> texts(pro).toString().contains("Monthly: $4.99 per month.\nYearly: $14.99 per year."), 3000));
    }

    /**
     * Share, Instagram, rate (store or feedback) and feedback rows; empty feedback is not sent,
     * without the Instagram app the row says so, and a release build has no debug menu behind
     * the title.
     */
    @Test
    public void shareRateFeedbackAndInstagramRows() throws Exception {
        SettingActivity settings = openFromHome(SettingActivity.class, R.id.iv_setting);

        // The share row wraps a send intent in a chooser; the inner intent's text ends with the
        // store details path for the app's package.
        Intent share = tapRow(settings, R.id.tabShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.mockupfor.everything"));

        // The Instagram row aims its intent at the Instagram package, with the profile URL as its
        // data.
        Intent ins = tapRow(settings, R.id.tabFollowIns);
        assertEquals("com.instagram.android", ins.getPackage());
        assertEquals("https://www.instagram.com/example_profile/", ins.getDataString());

        // Rate: the dialog's rate button opens the store page and marks the app rated.
        tapRow(settings, R.id.tabRate);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        // The rate button is clicked through tapRow so that the store intent it starts is
        // returned; the dialog then closes and the rated flag is set.
        Intent store = tapRow(rate.findViewById(R.id.tvRate), settings);
        assertEquals("market://details?id=com.mockupfor.everything", store.getDataString());
        assertFalse(rate.isShowing());
        assertTrue(StatusManager.getInstance().isHaveToRate());

        // Its other button leads to the feedback dialog, which posts what is typed.
        tapRow(settings, R.id.tabRate);
        // The second rate-row tap is answered through the dialog object kept from the first tap,
        // so its cancel button is looked up on that earlier reference.
        tapRow(rate.findViewById(R.id.tvCancel), settings);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("Please add more mugs");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending is checked by waiting up to 5 s for the sent toast, then by the server's record
        // of posts to /feedback/send, whose JSON body holds the typed text and the app's package.
        assertTrue(idleUntil(() -> settings.getString(R.string.feedback_sent).equals(ShadowToast.getTextOfLatestToast()), 5000));
        List<String> posted = server().getPosted("/feedback/send");
        assertEquals(1, posted.size());
        JSONObject body = new JSONObject(posted.get(0));
        assertEquals("Please add more mugs", body.getString("content"));
        assertEquals("com.mockupfor.everything", body.getString("appName"));

        // The feedback row opens the same dialog; sent empty, it only says so.
        tapRow(settings, R.id.tabFeedback);
        AlertDialog fromRow = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(fromRow != feedback && fromRow.isShowing());
        // An empty input posts nothing: the post count stays at one, from the earlier send.
        fromRow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        assertEquals(settings.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server().getPosted("/feedback/send").size());

        // checkActivities(true) makes Robolectric check started intents against installed
        // activities; with no Instagram app, the row shows the download toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRow(settings, R.id.tabFollowIns);
        idle(100);
        assertEquals(settings.getString(R.string.please_download_instagram), ShadowToast.getTextOfLatestToast());

        View title = settings.findViewById(R.id.tvSetting);
        // Five taps on the title; the latest dialog must still be the feedback dialog, so no other
        // dialog opened.
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog() == fromRow);
    }
}
