/*
 * Checks the prompts shown after saves on the result screen, against a served config that asks for
 * a rating. The first save offers a survey, which is answered on UserResearchActivity; the answers
 * are posted to the server, 5 credits are granted, and a reward dialog follows when the result
 * screen comes back. The second counted save brings up a rating dialog, and five stars open the
 * store. State passes between the steps through StatusManager counters, the credit balance and the
 * posts the server records. The result screen is paused and stopped while the survey runs and
 * restarted afterwards.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.mockupfor.everything.R;
import com.prilaren.userresearch.UserResearchActivity;
import com.prilaren.userresearch.UserResearchManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.dialog.CreditsFreeDialog;
import prilaren.com.pack.dialog.SurveyDialog;
import prilaren.com.pack.dialog.rating.RateUsDialog;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import testsupport.AppTests;

/**
 * Jobs 26 and 58: the prompts after a save on the result screen, with a remote config that always
 * asks for a rating. The first save offers the survey the stand-in server serves, taken on the
 * survey screen for 5 credits; the second counted save asks for a rating.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultPromptsTest extends AppTests {

    @BeforeClass
    public static void startServer() throws IOException {
        // Serves the rating config once before the tests, so the wait below can see a
        // non-incentive rating of 100.
        startServer(Map.of("config/config.json", RATING_CONFIG));
    }

    /** The survey's row at the position, with the whole list laid out. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView makes view holders only for rows it has laid out, so an exact 1080 by
        // 8000 measure and layout gives room for all five rows. Without it,
        // findViewHolderForAdapterPosition returns null and the call throws. Measuring again on
        // each call picks up changes made by earlier clicks.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void surveyAfterFirstSaveRatingAfterSecond() throws Exception {
        ActivityController<ResultActivity> controller = openResult(101);
        ResultActivity result = controller.get();
        // No ad network is linked: the result screen's ad place stays empty.
        assertEquals(0, ((ViewGroup) result.findViewById(R.id.adBanner)).getChildCount());
        // Saving before both the survey and the config have loaded would skip the prompts this
        // test expects.
        assertTrue(idleUntil(() -> UserResearchManager.getInstance().isSurveyAvailable()
                && ConfigManager.getInstance().getConfig().getNonIncentiveRating() == 100, 5000));
        // The balance is recorded before the survey so the 5-credit reward can be checked as a
        // difference.
        int credits = UserManager.getInstance().getCreditsManager().getCredits();

        click(result, R.id.tvSave);
        // The survey-shown counter reaching 1 marks that this save was counted for the survey
        // offer.
        assertTrue(idleUntil(() -> StatusManager.getInstance().getExportShowSurveyNum() == 1, 5000));
        // The offer follows 700 ms after the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof SurveyDialog);
        offer.findViewById(R.id.btnSurvey).performClick();
        idle(100);
        Intent open = shadowOf(result).getNextStartedActivity();
        assertEquals(UserResearchActivity.class.getName(), open.getComponent().getClassName());
        // Stopping the result screen mirrors the survey screen covering it; restart().resume()
        // later brings it back.
        controller.pause().stop();

        UserResearchActivity survey = Robolectric.buildActivity(UserResearchActivity.class, open).setup().get();
        RecyclerView list = survey.findViewById(R.id.survey_list);
        assertTrue(texts(row(list, 0)).contains("Help us improve"));
        // Five adapter items: row 0 is the header, rows 1 to 3 are the questions, and row 4 holds
        // the submit button.
        assertEquals(5, list.getAdapter().getItemCount());

        // Submit waits for the required first question and only says so.
        row(list, 4).findViewById(R.id.survey_submit).performClick();
        idle(300);
        assertTrue(texts(survey).contains(survey.getString(R.string.survey_answer_required)));
        // Submitting with the required first question unanswered only shows the message and posts
        // nothing.
        assertTrue(server().getPosted("/ans/send").isEmpty());

        ((ViewGroup) row(list, 1).findViewById(R.id.survey_question_options)).getChildAt(1).performClick();
        ViewGroup products = row(list, 2).findViewById(R.id.survey_question_options);
        // Two choices are clicked on the multi-select question, and their order is checked in the
        // posted answer.
        products.getChildAt(0).performClick();
        products.getChildAt(1).performClick();
        ((EditText) row(list, 3).findViewById(R.id.survey_question_input)).setText("Tote bags");
        // The short idle lets the text change reach the survey's answer before submit reads it.
        idle(50);
        row(list, 4).findViewById(R.id.survey_submit).performClick();
        assertTrue(idleUntil(() -> survey.findViewById(R.id.survey_result_text) != null, 5000));

        JSONObject sent = new JSONObject(server().getPosted("/ans/send").get(0));
        // sid and cid are compared as the strings the server's survey sends back.
        assertEquals("7", sent.getString("sid"));
        assertEquals("3", sent.getString("cid"));
        JSONArray answers = sent.getJSONArray("answers");
        // Answers are indexed by question, so answer 0 belongs to list row 1, and the second
        // option clicked there is "Weekly".
        assertEquals("Weekly", answers.getJSONObject(0).getJSONArray("selOp").getString(0));
        // The selected options are posted in click order, T-shirts then Mugs, which are the labels
        // of options 0 and 1.
        assertEquals("[\"T-shirts\",\"Mugs\"]", answers.getJSONObject(1).getJSONArray("selOp").toString());
        // A free-text answer is also sent as the single entry of selOp.
        assertEquals("Tote bags", answers.getJSONObject(2).getJSONArray("selOp").getString(0));
        assertTrue(texts(survey).contains("Your answers were sent. Thank you!"));
        assertEquals(credits + 5, UserManager.getInstance().getCreditsManager().getCredits());

        survey.findViewById(R.id.survey_result_close).performClick();
        assertTrue(survey.isFinishing());
        // Bringing the result screen back is what shows the credits reward dialog.
        controller.restart().resume();
        idle(100);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof CreditsFreeDialog && reward.isShowing());
        reward.dismiss();

        // The second counted save asks for a rating; five stars open the store.
        click(result, R.id.tvSave);
        // The export success count reaching 2 marks the second counted save, which triggers the
        // rating dialog.
        assertTrue(idleUntil(() -> StatusManager.getInstance().getExportSucceedNum() == 2, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RateUsDialog && rating.isShowing());
        // A finger put on the stars and lifted far left of them (at -0.6 of their width) gives one star,
        // with Rate ready; the user then changes it to five.
        View bar = views(rating.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof LottieAnimationView).findFirst().get();
        // The star bar is laid out 500 px wide, so the touch coordinates below map onto a known
        // width.
        bar.layout(0, 0, 500, 100);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 50, 0));
        // The finger goes down at x 250, the middle, and lifts at x -300, which is -0.6 of the 500
        // px width, left of the stars.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -300, 50, 0));
        idle(0);
        // Progress 0.2, within 0.01, is one star out of five.
        assertEquals(0.2f, ((LottieAnimationView) bar).getProgress(), 0.01f);
        assertTrue(views(rating.getWindow().getDecorView()).stream().anyMatch(v -> v instanceof TextView
                && "Rate".contentEquals(((TextView) v).getText()) && v.isEnabled()));
        rate(rating, 5);
        Intent store = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id="));
    }
}
