/*
 * Starts activities from a retained platform Fragment and sends each result back to the callback
 * stored under its request code. launch picks a request code, records the callback, and starts the
 * activity. onActivityResult then takes the callback back out by code. The callback map is static,
 * so it is shared by every LauncherFragment instance.
 */
package prilaren.com.pack.activity.activitylauncher;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.Random;

@SuppressWarnings("deprecation")
public class LauncherFragment extends Fragment {
    private static final SparseArray<ActivityLauncher.ResultCallback> callbacks = new SparseArray<>();
    private static final Random random = new Random();

    // Tries up to 10 times to pick a request code that is not still pending.
    private int nextRequestCode() {
        int requestCode;
        int attemptCounter = 0;

        do {
            // nextInt(65535) gives 0 to 65534, which stays within the 16-bit range fragments
            // accept for request codes. If the code is still pending after 10 tries, it is
            // returned anyway and put replaces that earlier callback.
            requestCode = random.nextInt(65535);
            attemptCounter++;
        }
        while (callbacks.indexOfKey(requestCode) >= 0 && attemptCounter < 10);

        return requestCode;
    }

    public static LauncherFragment newInstance() {
        return new LauncherFragment();
    }

    public void launch(Intent intent, ActivityLauncher.ResultCallback call) {
        int requestCode = this.nextRequestCode();
        callbacks.put(requestCode, call);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Removing the callback after reading it means each callback fires at most once, and
        // results for unknown codes are ignored.
        ActivityLauncher.ResultCallback call = callbacks.get(requestCode);
        callbacks.remove(requestCode);
        if (call != null) {
            call.onResult(resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is kept across configuration changes while an activity result is
        // pending.
        setRetainInstance(true);
    }
}
