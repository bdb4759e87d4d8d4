/*
 * Checks ActivityLauncher on a plain FragmentActivity. launch starts the request for a result, and
 * the result handed back through the shadow must reach the callback exactly once, with its code
 * and data. The last step checks that a second forSupportActivity call leaves a single fragment in
 * the manager.
 */
package prilaren.com.pack.activity.activitylauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    @Test
    public void resultOfLaunchedActivityReachesItsCallbackOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> codes = new ArrayList<>();
        List<String> values = new ArrayList<>();
        Intent request = new Intent(Intent.ACTION_PICK);
        ActivityLauncher.forSupportActivity(activity).launch(request, (resultCode, data) -> {
            codes.add(resultCode);
            // A null data intent is recorded as null rather than read.
            values.add(data == null ? null : data.getStringExtra("picked"));
        });
        // Idling the main looper lets the launch run; the started-for-result intent is read only
        // after this.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());

        // receiveResult delivers RESULT_OK with a picked extra for the started intent; each list
        // holding exactly one entry shows the callback ran once.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("picked", "photo.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Activity.RESULT_OK), codes);
        assertEquals(List.of("photo.png"), values);

        // A second launcher on the same activity reuses the router fragment.
        ActivityLauncher.forSupportActivity(activity);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
