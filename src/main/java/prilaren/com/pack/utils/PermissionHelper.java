/*
 * Checks runtime permissions, asks the system for any that are missing through the fragment or
 * activity it was built with, and reports GRANTED, DENIED or RESTRICTED to a Callback. Calls come
 * in order: requestPermissions either answers GRANTED at once or starts a system request with code
 * 10. The host must then forward its permission result to onPermissionResult, which gives the
 * final answer. permissionStates records, for the first permission of a request, whether the last
 * result this instance saw was a grant or a denial. That record decides between DENIED and
 * RESTRICTED.
 */
package prilaren.com.pack.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.dialog.NoPermissionDialog;

public class PermissionHelper {

    public interface Callback {

        void onResult(int result);

    }

    /**
     * Result codes passed to Callback.onResult.
     */
    public static final int GRANTED = 0;
    public static final int DENIED = 1;
    public static final int RESTRICTED = 2;

    public static final String[] STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static final String[] MEDIA_PERMISSIONS = new String[] {
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
    };

    /**
     * Chosen once at class load: API 33 and above use the media read permissions, older versions
     * the storage pair.
     */
    public static final String[] REQUIRED_PERMISSIONS = Build.VERSION.SDK_INT >= 33 ? MEDIA_PERMISSIONS : STORAGE_PERMISSIONS;

    /**
     * Both request paths use this code, and onPermissionResult ignores any other code.
     */
    private static final int PERMISSION_REQUEST_RESULT = 10;

    private final Context context;
    private Activity activity;
    private Fragment fragment;

    /*
    -1 未记录
    0 同意
    1 拒绝
     */
    private final Map<String, Integer> permissionStates = new HashMap<>();

    private Callback callback;

    public PermissionHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
    }

    public PermissionHelper(Activity activity) {
        this(activity, null);
    }

    public PermissionHelper(Fragment fragment, Callback callback) {
        this.fragment = fragment;
        // Context and activity are read only once here, so the fragment must already be attached.
        // Requests still go through the fragment itself.
        this.context = fragment.getContext();
        this.activity = fragment.getActivity();
        this.callback = callback;
    }

    private int getPermissionState(String permission) {
        Integer value = permissionStates.get(permission);
        // -1 means no result has been recorded for this permission in this instance.
        return value == null ? -1 : value;
    }

    /**
     * Maps permissions to app-op names, so requestPermissions can catch an op set to ignored even
     * when the runtime permission reads as granted. The map is filled only on API 23 and above.
     * The media permissions have no entry, so they are checked by checkSelfPermission alone.
     */
    public static final Map<String, String> PERMISSION_OP_NAMES = new HashMap<>();



    static {
        if (Build.VERSION.SDK_INT >= 23) {
            PERMISSION_OP_NAMES.put(Manifest.permission.READ_EXTERNAL_STORAGE, AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE);
            PERMISSION_OP_NAMES.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE);
            PERMISSION_OP_NAMES.put(Manifest.permission.CAMERA, AppOpsManager.OPSTR_CAMERA);
            PERMISSION_OP_NAMES.put(Manifest.permission.ACCESS_COARSE_LOCATION, AppOpsManager.OPSTR_COARSE_LOCATION);
            PERMISSION_OP_NAMES.put(Manifest.permission.ACCESS_FINE_LOCATION, AppOpsManager.OPSTR_FINE_LOCATION);
        }
    }

    public void requestPermissions(String[] permissions) {
        boolean granted = true;
        // The loop stops at the first permission that is not usable. An empty array leaves granted
        // true and reports GRANTED at once.
        for (String permission : permissions) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String opName = PERMISSION_OP_NAMES.get(permission);
            // An ignored app op counts as denied without consulting checkSelfPermission.
            if (appOps != null && opName != null && appOps.checkOp(opName, android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_IGNORED) {
                granted = false;
                break;
            } else {
                granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    break;
                }
            }
        }
        // The full array is requested again, including entries already granted, and no callback
        // runs here; the answer comes later through onPermissionResult. A fragment takes
        // precedence over the activity.
        if (!granted) {
            if (fragment != null) {
                fragment.requestPermissions(permissions, PERMISSION_REQUEST_RESULT);
            } else if (activity != null) {
                ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_RESULT);
            }
        } else {
            if (callback != null) {
                callback.onResult(GRANTED);
            }
        }
    }

    /**
     * Needs a non-null activity. Confirming opens the system app-details screen for this package,
     * where the user can grant permissions by hand.
     */
    public void showSettingsDialog() {
        NoPermissionDialog dialog = new NoPermissionDialog(activity, "Please allow access to permissions. If the pop-up window does not work properly, please tap the \"Settings\" button into Management to enable the access for normal use.", new NoPermissionDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results carrying this helper's request code are handled, so a host can forward
        // every result here.
        if (requestCode == PERMISSION_REQUEST_RESULT) {
            // An empty result returns without calling the callback.
            if (permissions.length < 1) {
                return;
            }

            boolean ok = true;
            // Every result must be granted. An empty grantResults with permissions present counts
            // as granted.
            for (int result : grantResults) {
                ok = ok && result == PackageManager.PERMISSION_GRANTED;
            }
            if (ok) {
                // Only the first permission's state is recorded and checked, whatever else the
                // array holds.
                permissionStates.put(permissions[0], 0);
                if (callback != null) {
                    callback.onResult(GRANTED);
                }
            } else {
                // With no rationale to show and no recorded grant, the result is RESTRICTED and
                // the state is left unchanged. Because the state is only ever set to 0 or 1, this
                // covers every case except a prior grant in this instance. With a rationale, or
                // after a recorded grant, the permission is marked 1 and DENIED is reported.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]) &&
                        (getPermissionState(permissions[0]) == -1 || getPermissionState(permissions[0]) == 1)) {
                    if (callback != null) {
                        callback.onResult(RESTRICTED);
                    }
                } else {
                    permissionStates.put(permissions[0], 1);
                    if (callback != null) {
                        callback.onResult(DENIED);
                    }
                }
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
