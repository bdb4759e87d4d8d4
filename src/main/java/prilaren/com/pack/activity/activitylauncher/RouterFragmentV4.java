/*
 * Does the same job as LauncherFragment on an androidx Fragment: it picks a random request code,
 * stores the callback under it in a static map, starts the activity for a result, and in
 * onActivityResult removes and calls the matching callback. This static map is separate from
 * LauncherFragment's, so the two kinds of fragment never see each other's codes.
 */
package prilaren.com.pack.activity.activitylauncher;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import java.util.Random;

public class RouterFragmentV4 extends Fragment {
    private static final SparseArray<ActivityLauncher.ResultCallback> callbacks = new SparseArray<>();
    private static final Random random = new Random();

    // Tries up to 10 times to pick a request code that is not still pending.
    private int nextRequestCode() {
        int requestCode;
        int attemptCounter = 0;

        do {
            // Values run from 0 to 65534, inside the 16-bit request-code limit. After 10 colliding
            // tries the last code is used even though a callback is still stored under it.
            requestCode = random.nextInt(65535);
            attemptCounter++;
        }
        while (callbacks.indexOfKey(requestCode) >= 0 && attemptCounter < 10);

        return requestCode;
    }

    public static RouterFragmentV4 newInstance() {
        return new RouterFragmentV4();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Get then remove, so a callback runs once; codes with no stored callback are ignored.
        ActivityLauncher.ResultCallback call = callbacks.get(requestCode);
        callbacks.remove(requestCode);

        if (call != null) {
            call.onResult(resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps it across configuration changes while a result is pending.
        setRetainInstance(true);
    }

    public void launch(Intent intent, ActivityLauncher.ResultCallback call) {
        int requestCode = this.nextRequestCode();
        callbacks.put(requestCode, call);
        startActivityForResult(intent, requestCode);
    }
}
