package prilaren.com.pack.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import testsupport.AppTests;

/**
 * The app's start under Robolectric (README: "Start"). With the local stand-in server running, the
 * launcher intent of the manifest starts its activity, which opens the next screens as on a device;
 * the screen reached is printed with its visible texts and drawn to target/start-N.png. It launches
 * twice, as a new user would: the first launch shows the first-run guide, the second the home.
 * Not part of the test run (surefire excludes it); `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTests {

    @Test
    public void start() throws Exception {
        System.out.println("[start] local server: " + server().getBaseUrl());
        // A phone's screen (1080 x 1920 px), the size the screenshots are drawn at.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        for (int launch = 1; launch <= 2; launch++) {
            Activity reached = launch();
            report(launch, reached);
        }
    }

    /** Starts the manifest's launcher activity and follows the screens it opens. */
    private static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher activity in the manifest", launcher);
        intent.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        Activity current = openNext(intent);
        while (true) {
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                return current;
            }
            System.out.println("[start] " + current.getClass().getSimpleName() + " opens "
                    + next.getComponent().getShortClassName());
            current = openNext(next);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity openNext(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(3000);
        return activity;
    }

    private static void report(int launch, Activity activity) throws Exception {
        View root = layOut(activity.getWindow().getDecorView());
        List<String> texts = texts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + launch + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] launch " + launch + " reached " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("[start] visible texts: " + texts);
        System.out.println("[start] screenshot: " + png.getAbsolutePath());
    }
}
