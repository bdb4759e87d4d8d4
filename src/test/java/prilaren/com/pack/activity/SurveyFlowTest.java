package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;
import com.prilaren.userresearch.UserResearchActivity;
import com.prilaren.userresearch.UserResearchManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import localserver.LocalContentServer;
import prilaren.com.pack.dialog.CreditsFreeDialog;
import prilaren.com.pack.dialog.SurveyDialog;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import testsupport.AppTests;

/**
 * Job 58: the survey offered after a save on the result screen, taken on the survey screen with
 * the survey the stand-in server serves, and its reward of 5 credits.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyFlowTest {
    private static LocalContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTests.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTests.stopServer();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void surveyAfterSaveSendsAnswersAndGivesFiveCredits() throws Exception {
        new ResultActivityTest().device();
        ActivityController<ResultActivity> controller = ResultActivityTest.openResult(101);
        ResultActivity result = controller.get();
        // No ad network is linked: the result screen's ad place stays empty.
        assertEquals(0, ((ViewGroup) result.findViewById(R.id.adBanner)).getChildCount());
        assertTrue(AppTests.idleUntil(() -> UserResearchManager.getInstance().isSurveyAvailable(), 5000));
        int credits = UserManager.getInstance().getCreditsManager().getCredits();

        ResultActivityTest.click(result, R.id.tvSave);
        assertTrue(AppTests.idleUntil(() -> StatusManager.getInstance().getExportShowSurveyNum() == 1, 5000));
        // The offer follows 700 ms after the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SurveyDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.btnSurvey).performClick();
        AppTests.idle(100);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserResearchActivity.class.getName(), open.getComponent().getClassName());
        controller.pause().stop();

        UserResearchActivity survey = Robolectric.buildActivity(UserResearchActivity.class, open).setup().get();
        RecyclerView list = survey.findViewById(R.id.survey_list);
        assertEquals(5, laidOut(list).getAdapter().getItemCount());
        assertTrue(AppTests.texts(row(list, 0)).contains("Help us improve"));

        // Submit waits for the required first question and only says so.
        row(list, 4).findViewById(R.id.survey_submit).performClick();
        AppTests.idle(300);
        assertTrue(AppTests.texts(survey.getWindow().getDecorView()).contains(survey.getString(R.string.survey_answer_required)));
        assertTrue(server.getPosted("/ans/send").isEmpty());

        ((ViewGroup) row(list, 1).findViewById(R.id.survey_question_options)).getChildAt(1).performClick();
        ViewGroup products = row(list, 2).findViewById(R.id.survey_question_options);
        products.getChildAt(0).performClick();
        products.getChildAt(1).performClick();
        ((EditText) row(list, 3).findViewById(R.id.survey_question_input)).setText("Tote bags");
        AppTests.idle(50);
        row(list, 4).findViewById(R.id.survey_submit).performClick();
        assertTrue(AppTests.idleUntil(() -> survey.findViewById(R.id.survey_result_text) != null, 5000));

        JSONObject sent = new JSONObject(server.getPosted("/ans/send").get(0));
        assertEquals("7", sent.getString("sid"));
        assertEquals("3", sent.getString("cid"));
        JSONArray answers = sent.getJSONArray("answers");
        assertEquals("Weekly", answers.getJSONObject(0).getJSONArray("selOp").getString(0));
        assertEquals("[\"T-shirts\",\"Mugs\"]", answers.getJSONObject(1).getJSONArray("selOp").toString());
        assertEquals("Tote bags", answers.getJSONObject(2).getJSONArray("selOp").getString(0));
        assertTrue(AppTests.texts(survey.getWindow().getDecorView()).contains("Your answers were sent. Thank you!"));
        assertEquals(credits + 5, UserManager.getInstance().getCreditsManager().getCredits());

        survey.findViewById(R.id.survey_result_close).performClick();
        assertTrue(survey.isFinishing());
        controller.restart().resume();
        AppTests.idle(100);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof CreditsFreeDialog && reward.isShowing());
    }
}
