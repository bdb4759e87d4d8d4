/*
 * Runs a debug floating view for as long as the service is alive. On creation it stops itself when
 * the debug menu is disabled; otherwise it shows the float view and registers a receiver for the
 * "action_float_service_op" broadcast. A broadcast with a "display" extra passes that name to
 * DebugFloatManager, and one without it but with "stop" set to true stops the service. onDestroy
 * dismisses the float view and unregisters the receiver.
 */
package com.prilaren.googleanalysis.debug.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import app.debug.DebugMenu;

import com.prilaren.googleanalysis.debug.activity.DebugFloatManager;

public class FloatViewService extends Service {
    private final static String TAG = FloatViewService.class.getSimpleName();

    private BroadcastReceiver receiver;

    private void setupReceiver() {
        if (!DebugMenu.isEnabled()) {
            stopSelf();
            return;
        }

        DebugFloatManager.getInstance().show(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_float_service_op");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A "display" extra takes precedence, so a broadcast that carries both "display"
                // and "stop" only changes the display and leaves the service running.
                if (intent.getStringExtra("display") != null) {
                    String name = intent.getStringExtra("display");
                    DebugFloatManager.getInstance().display(name);
                } else {
                    if (intent.getBooleanExtra("stop", false)) {
                        stopSelf();
                    }
                }
            }
        };

        // From Android 13 a receiver must say whether other apps may reach it; it stays reachable,
        // as it is on older versions, so the float view can also be driven from outside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate: ");
        setupReceiver();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        super.onDestroy();
        DebugFloatManager.getInstance().dismiss();

        // The receiver is null when the debug menu was disabled, because setupReceiver returned
        // before creating or registering it.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started.
        return null;
    }
}
