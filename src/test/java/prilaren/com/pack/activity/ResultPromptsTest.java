package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.mockupfor.everything.R;
import com.prilaren.userresearch.UserResearchActivity;
import com.prilaren.userresearch.UserResearchManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import localserver.LocalContentServer;
import testsupport.AppTests;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.dialog.SurveyDialog;
import prilaren.com.pack.dialog.rating.RateUsDialog;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.RandomUtil;

/**
 * Job 26: the prompts after a save, with a remote config that always asks for a rating and a
 * survey on offer. The stand-in server runs here on a copy of its content with those two files.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultPromptsTest {
    private static LocalContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Path content = Files.createTempDirectory("prompts-content");
        Path source = new File("stubs/server/content").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path target = content.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        write(content.resolve("config/config.json"), "{\"versionCode\":0,\"rating\":0,\"mockupVersion\":1,"
                + "\"watermarking\":0,\"nonIncentiveRating\":100,\"saveRating\":0}");
        write(content.resolve("gzy/com.mockupfor.everything.json"), "{\"sid\":7,\"startTime\":0,"
                + "\"endTime\":4102444800000,\"samplePro\":100,\"svContents\":[{\"contentId\":3,"
                + "\"title\":\"Help us improve\",\"quesList\":[{\"type\":3,\"title\":\"Anything else?\"}]}]}");
        server = new LocalContentServer(new File("src/main/assets"), content.toFile());
        server.start(0);
        System.setProperty("app.server.url", server.getBaseUrl());
    }

    private static void write(Path path, String text) throws Exception {
        Files.createDirectories(path.getParent());
        Files.write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The first save offers the survey, the second (the second counted success) the rating. */
    @Test
    public void surveyThenRatingAfterSaves() {
        new ResultActivityTest().device();
        ResultActivity result = ResultActivityTest.openResult(101).get();
        assertTrue(AppTests.idleUntil(() -> UserResearchManager.getInstance().isSurveyAvailable()
                && ConfigManager.getInstance().getConfig().getNonIncentiveRating() == 100, 5000));

        ResultActivityTest.click(result, R.id.tvSave);
        assertTrue(AppTests.idleUntil(() -> StatusManager.getInstance().getExportShowSurveyNum() == 1, 5000));
        // The prompt follows 700 ms after the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SurveyDialog);
        Dialog survey = ShadowDialog.getLatestDialog();
        survey.findViewById(R.id.btnSurvey).performClick();
        AppTests.idle(200);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserResearchActivity.class.getName(), open.getComponent().getClassName());

        ResultActivityTest.click(result, R.id.tvSave);
        assertTrue(AppTests.idleUntil(() -> StatusManager.getInstance().getExportSucceedNum() == 2, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateUsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A 100 % chance always holds.
        for (int i = 0; i < 1000; i++) {
            assertTrue(RandomUtil.chance(100));
        }
    }
}
