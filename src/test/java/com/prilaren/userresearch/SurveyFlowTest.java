package com.prilaren.userresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;
import com.prilaren.userresearch.manager.UserResearchManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import prilaren.com.pack.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SurveyFlowTest {

    static final String SURVEY = "{\"sid\":7,\"startTime\":0,\"endTime\":4102444800000,\"samplePro\":100,"
            + "\"svContents\":[{\"contentId\":3,\"title\":\"Help us improve\",\"desc\":\"Three quick questions\","
            + "\"quesList\":[{\"type\":1,\"title\":\"How often?\",\"requireAsk\":true,\"options\":[{\"content\":\"Daily\"},{\"content\":\"Weekly\"}]},"
            + "{\"type\":2,\"title\":\"What?\",\"requireAsk\":false,\"options\":[{\"content\":\"Shirts\"},{\"content\":\"Mugs\"}]},"
            + "{\"type\":3,\"title\":\"Anything else?\",\"requireAsk\":false}],"
            + "\"endText\":\"Thanks!\",\"afterSubmitText\":\"Your answers were sent.\"}]}";

    static HttpServer server;
    static final Map<String, String> posts = new ConcurrentHashMap<>();
    static final List<String> paths = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            paths.add(path);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(bo);
            }
            String body = bo.toString(StandardCharsets.UTF_8);
            if ("POST".equals(ex.getRequestMethod())) {
                posts.put(path, body);
            }
            String answer = "{}";
            if (path.endsWith("/gzy/com.mockupfor.everything.json")) {
                answer = SURVEY;
            } else if (path.equals("/ans/check")) {
                answer = "{\"resultCode\":100,\"data\":{\"enabled\":true,\"cid\":3,\"sid\":7}}";
            } else if (path.equals("/ans/send")) {
                answer = "{\"resultCode\":100,\"data\":1}";
            } else if (path.equals("/feedback/send")) {
                answer = "{\"resultCode\":100}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("app.server.url");
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; requests: " + paths);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void surveyIsFetchedAnsweredAndSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserResearchManager manager = UserResearchManager.getInstance();
        boolean[] ready = {false};
        manager.init(context, "mockup", false, result -> ready[0] = result);
        waitFor(() -> ready[0]);
        assertTrue(manager.isAbleToStart());
        assertTrue(posts.get("/ans/check").contains("\"sid\":7"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Boolean[] started = {null};
        Integer[] result = {null};
        manager.showSurvey(host, s -> started[0] = s, r -> result[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, started[0]);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(UserResearchActivity.class.getName(), intent.getComponent().getClassName());

        UserResearchActivity activity = Robolectric.buildActivity(UserResearchActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.survey_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        assertEquals(5, list.getAdapter().getItemCount());

        View head = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Help us improve", ((TextView) head.findViewById(R.id.survey_head_title)).getText().toString());

        // Submit before the required question is answered only shows a hint.
        View foot = list.findViewHolderForAdapterPosition(4).itemView;
        foot.findViewById(R.id.survey_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posts.get("/ans/send") == null);

        // Single choice: pick "Weekly"; multiple: pick both; text: type.
        View q1 = list.findViewHolderForAdapterPosition(1).itemView;
        ((ViewGroup) q1.findViewById(R.id.survey_question_options)).getChildAt(1).performClick();
        View q2 = list.findViewHolderForAdapterPosition(2).itemView;
        LinearLayout q2Options = q2.findViewById(R.id.survey_question_options);
        q2Options.getChildAt(0).performClick();
        q2Options.getChildAt(1).performClick();
        View q3 = list.findViewHolderForAdapterPosition(3).itemView;
        ((EditText) q3.findViewById(R.id.survey_question_input)).setText("More mugs");
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);

        foot = list.findViewHolderForAdapterPosition(4).itemView;
        foot.findViewById(R.id.survey_submit).performClick();
        waitFor(() -> result[0] != null);
        assertEquals(Integer.valueOf(2), result[0]);

        JSONObject sent = new JSONObject(posts.get("/ans/send"));
        assertEquals("7", sent.getString("sid"));
        assertEquals("3", sent.getString("cid"));
        JSONArray answers = sent.getJSONArray("answers");
        assertEquals(3, answers.length());
        assertEquals("Weekly", answers.getJSONObject(0).getJSONArray("selOp").getString(0));
        assertEquals(2, answers.getJSONObject(1).getJSONArray("selOp").length());
        assertEquals("More mugs", answers.getJSONObject(2).getJSONArray("selOp").getString(0));
        assertTrue(manager.isSuppressed());

        // The result page shows the survey's closing text; its button ends the survey.
        View resultText = activity.findViewById(R.id.survey_result_text);
        assertNotNull(resultText);
        assertEquals("Your answers were sent.", ((TextView) resultText).getText().toString());
        activity.findViewById(R.id.survey_result_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
