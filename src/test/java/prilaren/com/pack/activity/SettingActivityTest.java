package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mockupfor.everything.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import prilaren.com.pack.App;
import prilaren.com.pack.dialog.RateDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SettingActivityTest {

    private Intent click(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void everyRowReachesItsTarget() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Intent privacy = click(activity, R.id.tabPrivacy);
        assertEquals(WebDetailActivity.class.getName(), privacy.getComponent().getClassName());

        Intent terms = click(activity, R.id.tabTerms);
        assertEquals(SettingAgreementItemActivity.class.getName(), terms.getComponent().getClassName());
        Robolectric.buildActivity(SettingAgreementItemActivity.class, terms).setup();

        Intent faq = click(activity, R.id.tabFAQ);
        assertEquals(FAQActivity.class.getName(), faq.getComponent().getClassName());
        Robolectric.buildActivity(FAQActivity.class, faq).setup();

        Intent profession = click(activity, R.id.tabProfession);
        assertEquals(ProfessionMsgActivity.class.getName(), profession.getComponent().getClassName());
        ProfessionMsgActivity pro = Robolectric.buildActivity(ProfessionMsgActivity.class, profession).setup().get();
        long end = System.currentTimeMillis() + 5000;
        TextView content = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            content = findText(pro.getWindow().getDecorView(), "per month");
            if (content != null) break;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertNotNull(content);

        Intent share = click(activity, R.id.tabShare);
        assertNotNull(share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        Intent ins = click(activity, R.id.tabFollowIns);
        assertNotNull(ins);
        assertEquals("com.instagram.android", ins.getPackage());

        activity.findViewById(R.id.tabRate).performClick();
        // ButterKnife's clicks are debounced until the main looper runs again.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        rate.findViewById(R.id.tvRate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details?id="));

        activity.findViewById(R.id.tabFeedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.feedback_input));
    }

    private static TextView findText(android.view.View v, String part) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return (TextView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((android.view.ViewGroup) v).getChildAt(i), part);
                if (t != null) return t;
            }
        }
        return null;
    }
}
