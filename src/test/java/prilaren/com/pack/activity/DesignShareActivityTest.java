package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.mockupfor.everything.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import localserver.LocalContentServer;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.dialog.rating.RateUsDialog;
import prilaren.com.pack.settings.StatusManager;
import testsupport.AppTests;

/**
 * Job 44: the page a saved design opens on (the intent DesignActivity's save builds), with a
 * remote config that always asks for a rating; the stand-in server runs on a copy of its content
 * with that config.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignShareActivityTest {
    private static LocalContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Path content = Files.createTempDirectory("share-content");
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
        Files.createDirectories(content.resolve("config"));
        Files.write(content.resolve("config/config.json"), ("{\"versionCode\":0,\"rating\":0,\"mockupVersion\":1,"
                + "\"watermarking\":0,\"nonIncentiveRating\":100,\"saveRating\":0}").getBytes(StandardCharsets.UTF_8));
        server = new LocalContentServer(new File("src/main/assets"), content.toFile());
        server.start(0);
        System.setProperty("app.server.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A saved 400 x 300 design, and the share page opened on it as the editor opens it. */
    private static DesignShareActivity openShare() throws Exception {
        Design design = new Design(400, 300, null, Color.WHITE, true);
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        design.saveDesign(image);
        DataManager.getInstance().addDesign(design);
        StatusManager.getInstance().setExportSucceedNum();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DesignShareActivity.class)
                .putExtra("designId", design.id).putExtra("designFromType", 4).putExtra("activityType", 3);
        DesignShareActivity share = Robolectric.buildActivity(DesignShareActivity.class, intent).setup().get();
        AppTests.idle(300);
        return share;
    }

    private static Intent started(Activity activity) {
        assertTrue(AppTests.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharesTheDesignAndLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTests.idle(500);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the home's own start
        }
        // The first export: the image is shown, no rating yet.
        DesignShareActivity share = openShare();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNotNull(((android.widget.ImageView) share.findViewById(R.id.ivResult)).getDrawable());
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateUsDialog);

        share.findViewById(R.id.tvShare).performClick();
        Intent chooser = started(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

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

        share.findViewById(R.id.ivBack).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());

        // The second export asks for a rating; Home closes with RESULT_OK.
        share = openShare();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateUsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        share.findViewById(R.id.ivHome).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertEquals(MainActivity.class.getName(), started(share).getComponent().getClassName());
        assertTrue(share.isFinishing());

        // The third: no rating; View shows the designs on the home's Project tab.
        share = openShare();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        share.findViewById(R.id.ivView).performClick();
        AppTests.idle(300);
        assertEquals(MainActivity.class.getName(), started(share).getComponent().getClassName());
        assertTrue(share.isFinishing());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
