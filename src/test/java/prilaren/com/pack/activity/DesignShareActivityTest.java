/*
 * Tests the share page a saved design opens on, opening it three times in one test against a
 * remote config that asks for a rating. Each opening saves a fresh 400 x 300 blue design,
 * registers it and raises the export success count by one before launching, so the openings see
 * successive counts. Only the second is expected to show the rating dialog; the first and third
 * must not. The test works the share buttons, the back, home and view exits, and the rating and
 * feedback dialogs, and checks the intents started, the result codes and the events logged.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mockupfor.everything.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.dialog.rating.RateUsDialog;
import prilaren.com.pack.dialog.survey.FeedbackDialog;
import prilaren.com.pack.settings.StatusManager;
import testsupport.AppTests;

/**
 * Job 44: the page a saved design opens on (the intent DesignActivity's save builds), with a
 * remote config that always asks for a rating.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignShareActivityTest extends AppTests {

    /**
     * JUnit needs this to be public static void; it runs once before the tests, so the config is
     * served before any activity reads it.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        // The one-argument call goes to the inherited startServer; this no-argument method only
        // overloads that name.
        startServer(Map.of("config/config.json", RATING_CONFIG));
    }

    /** A saved 400 x 300 design, and the share page opened on it as the editor opens it. */
    private static DesignShareActivity openShare() throws Exception {
        Design design = new Design(400, 300, null, Color.WHITE, true);
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        // The saved blue image is what the share page shows, so the ivResult drawable check
        // depends on this step.
        design.saveDesign(image);
        DataManager.getInstance().addDesign(design);
        // Each opening adds one to the count before launching, so the three openings in the test
        // run at successive counts, and the rating prompt appears only on the second.
        StatusManager.getInstance().incrementExportSucceedNum();
        // These extras match what the editor's save sends; the numeric values are passed as they
        // stand.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignShareActivity.class)
                .putExtra("designId", design.id).putExtra("designFromType", 4).putExtra("activityType", 3);
        return open(DesignShareActivity.class, intent);
    }

    @Test
    public void sharesTheDesignAndLeaves() throws Exception {
        MainActivity main = openHome();
        shadowOf(main).clearNextStartedActivities();
        // The first export: the image is shown, no rating yet.
        DesignShareActivity share = openShare();
        // The prompt after opening is posted with a delay, so the main looper is advanced 700 ms
        // first; otherwise the absence check below would pass trivially.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNotNull(((android.widget.ImageView) share.findViewById(R.id.ivResult)).getDrawable());
        // getLatestDialog can be null here, and instanceof on null is false, so this holds whether
        // no dialog or a different dialog was shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateUsDialog);

        share.findViewById(R.id.tvShare).performClick();
        Intent chooser = started(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent inside EXTRA_INTENT, and that inner
        // intent holds the image stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // apps and packages are parallel arrays: index i pairs a share button with the package its
        // intent must target.
        int[] apps = {R.id.tvWhatsapp, R.id.tvInstagram, R.id.tvFacebook};
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana"};
        for (int i = 0; i < apps.length; i++) {
            share.findViewById(apps[i]).performClick();
            Intent toApp = started(share);
            assertEquals(packages[i], toApp.getPackage());
            Uri stream = toApp.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("image/*", toApp.getType());
            assertNotNull(stream);
        }

        // Back finishes the page with RESULT_CANCELED, whereas Home further down must finish it
        // with RESULT_OK.
        share.findViewById(R.id.ivBack).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());

        // The second export asks for a rating: fewer than five stars lead to the feedback dialog,
        // not the store. Home closes with RESULT_OK.
        share = openShare();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RateUsDialog && rating.isShowing());
        // Three stars is below five, so no activity may start; the feedback dialog replaces the
        // rating dialog.
        rate(rating, 3);
        assertNull(shadowOf(share).getNextStartedActivity());
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof FeedbackDialog);
        // An option reads as the reason it is reported as.
        TextView first = feedback.findViewById(R.id.options1);
        assertEquals("Not enough mockups", first.getText().toString());
        first.performClick();
        feedback.findViewById(R.id.tvSubmit).performClick();
        // The logged event name is matched exactly as recorded when the first option is submitted,
        // so its text must not change.
        assertTrue(EventTracker.getLoggedEvents().contains("新反馈_不够样机"));
        assertFalse(feedback.isShowing());
        share.findViewById(R.id.ivHome).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertEquals(MainActivity.class.getName(), started(share).getComponent().getClassName());
        assertTrue(share.isFinishing());

        // The third: no rating; View shows the designs on the home's Project tab.
        share = openShare();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Earlier dialogs remain as the latest one, so it is not null here; it only has to be
        // closed, meaning no new rating was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        share.findViewById(R.id.ivView).performClick();
        // The idle gives the home screen time to switch tabs before the checks run.
        idle(300);
        assertEquals(MainActivity.class.getName(), started(share).getComponent().getClassName());
        assertTrue(share.isFinishing());
        // Page index 1 is the Project tab; the check reads the MainActivity opened at the very
        // start of the test.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
