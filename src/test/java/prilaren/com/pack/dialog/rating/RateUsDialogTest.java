package prilaren.com.pack.dialog.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.dialog.survey.FeedbackDialog;

/** The rating prompt of job 26: five stars go to the store, fewer to the feedback dialog. */
@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void rate(Dialog dialog, int stars) {
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        LottieAnimationView stars5 = null;
        TextView submit = null;
        for (View v : views) {
            if (v instanceof LottieAnimationView && stars5 == null) stars5 = (LottieAnimationView) v;
            if (v instanceof TextView && "Rate".contentEquals(((TextView) v).getText())) submit = (TextView) v;
        }
        assertNotNull(stars5);
        assertNotNull(submit);
        stars5.layout(0, 0, 500, 100);
        float x = (stars - 0.5f) * 100f;
        stars5.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveStarsOpenTheStoreAndFewerOpenFeedback() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RateUsDialog dialog = RateUsDialog.create(activity, null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        rate(dialog, 5);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id="));

        RateUsDialog second = RateUsDialog.create(activity, null);
        second.show();
        shadowOf(Looper.getMainLooper()).idle();
        rate(second, 3);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
    }
}
