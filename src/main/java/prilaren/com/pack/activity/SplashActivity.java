/*
 * Entry screen that decides where the app starts. A duplicate launch inside an existing task just
 * finishes. If native libraries failed to load, it shows a toast and closes after two seconds.
 * Otherwise, on the first launch it stores default flags and a randomly chosen purchase-page
 * variant, and sends reach events. It then starts configuration, storage and user-research setup
 * in the background and requests the device token. The daily ad counter is reset when the stored
 * day changes. Finally it opens SplashGuideActivity or MainActivity and finishes.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mockupfor.everything.R;

import me.drakeet.support.toast.ToastCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

import prilaren.com.pack.App;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.RandomUtil;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.mmkv.MmkvManager;
import prilaren.com.pack.utils.mmkv.MmkvPrefs;

import com.prilaren.userresearch.UserResearchManager;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When an activity already exists below this one in the task, this launch only closes the
        // splash, so the existing task is shown instead of a new flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        launchNextScreen();
    }

    private void launchNextScreen() {
        // No next screen is started on this path; the activity waits for its delayed finish 2000
        // ms later. Any Throwable from showing the toast is only printed.
        if (App.nativeLibsFailed) {
            try {
                ToastCompat.makeText(this, getString(R.string.Not_Supported_Architecture), Toast.LENGTH_SHORT).show();
                ThreadUtil.runOnMainThreadDelayed(this::finish, 2000L);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }
        // app的第一次启动
        if (!MmkvManager.getInstance().getDefaultCache().getBoolean("firstEnter", false)) {
            MmkvManager.getInstance().getDefaultCache().putBoolean("firstEnter", true);
            MmkvManager.getInstance().getDefaultCache().putBoolean("showBanner", true);

            // The variant is drawn once and saved as "showPurchaseA", so later launches keep the
            // same A/B assignment.
            boolean aVersion = RandomUtil.randomInt(0, 1) == 0;
            // 内购A/B版测试，给每个用户随机分配一个标识
            MmkvManager.getInstance().getDefaultCache().putBoolean("showPurchaseA", aVersion);

            EventTracker.sendEvent("首页抠图测试_触达");
            EventTracker.sendEvent("内购页测试_触达");


            // This event is sent on every first launch, while the purchase-page event below
            // depends on aVersion.
            EventTracker.sendEvent("首页抠图测试_A版_触达");
            // 统计内购页分版本触达
            if (aVersion) {
                EventTracker.sendEvent("内购页测试_A版_触达");
            } else {
                EventTracker.sendEvent("内购页测试_B版_触达");
            }
        }

        // ConfigManager.init runs before loadSymbolGroups on the same background task. The groups
        // callback does nothing here, and UserResearchManager is released right after init.
        ThreadUtil.runInBackground(() -> {
            ConfigManager.getInstance().init();
            ConfigManager.getInstance().loadSymbolGroups(symbolGroups -> {

            });
            StorageDirs.getInstance().initDirs();

            UserResearchManager.getInstance().init(false, App.appContext, null);
            UserResearchManager.getInstance().release();
        });

        // Called on the main thread; the token is not used in this method.
        UserManager.getInstance().getDeviceToken();


        // 每次进app刷新到存储的变量里面
        MmkvPrefs prefs = StatusManager.getStatusStore(this);
        // Days are compared as yyyy-MM-dd strings in the default time zone. An empty stored value
        // (first run) or any other day resets saveAdNum to 0; a second launch on the same day
        // keeps the count.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String oldDateStr = prefs.getString("useDate", "");
        String dateStr = sdf.format(new Date());
        prefs.putString("useDate", dateStr);
        if (oldDateStr == null || !oldDateStr.equals(dateStr)) {
            prefs.putInt("saveAdNum", 0);
        }

        // 首次安装app的版本
        int firstInstallAppVersion = prefs.getInt("firstInstallAppVersion", 0);
        // The default of 0 makes firstOpen false when no first-install version was recorded,
        // unless the current version code is itself 0.
        boolean firstOpen = firstInstallAppVersion == ShareUtils.getVersionCode();
        boolean showSplashGuide = prefs.getBoolean("showSplashGuide", true);
        // "showSplashGuide" defaults to true and is cleared by SplashGuideActivity once its guide
        // list arrives, so the guide is shown at most until that happens.
        if (showSplashGuide && firstOpen) {
            startActivity(new Intent(this, SplashGuideActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing here keeps back navigation from returning to the splash screen.
        finish();
    }

}
