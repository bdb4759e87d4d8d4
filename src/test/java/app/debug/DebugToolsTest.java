/*
 * Checks the debug tools in a debuggable build: setup sets the debuggable flag and runs the app's
 * onCreate again. The test first lets a thread crash so that one crash log exists. It then opens
 * settings, checks the tap timing for the debug dialog, and from that dialog opens the crash
 * browser and then the event list. Picking an event starts the float view service, whose text is
 * checked, updated by broadcast and then removed on destroy. The same settings activity opens the
 * dialog both times through openFromDebugDialog.
 */
package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;
import com.prilaren.crash.CrashLogManager;
import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;
import com.prilaren.googleanalysis.debug.service.FloatViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import prilaren.com.pack.App;
import prilaren.com.pack.activity.SettingActivity;
import testsupport.AppTests;

/**
 * Job 57 in a debuggable build: five quick taps on the settings title open the debug dialog, which
 * leads to the crash browser and the event list; a picked event shows in the float view.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest extends AppTests {

    /**
     * The app installed as a debuggable build (the flag Android sets from the manifest of one),
     * then started on it.
     */
    @Before
    public void debuggableInstall() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The flag is set before onCreate is called again, so onCreate runs with it already set.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.onCreate();
    }

    private static void tap(View view, int times) {
        // The clicks run back to back with no delay, so they all fall within one counting window.
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    private static Intent openFromDebugDialog(SettingActivity settings, int button) {
        tap(settings.findViewById(R.id.tvSetting), 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DebugDialog && dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        // Robolectric only records the start; the caller builds the activity itself from this
        // intent.
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Returns the first TextView among the views added to the service's window manager, or null
     * when there is none; the final check relies on that null.
     */
    private static TextView floatView(Context service) {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof TextView) {
                return (TextView) v;
            }
        }
        return null;
    }

    @Test
    public void settingsTitleOpensCrashBrowserAndEventList() throws Exception {
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // join makes sure the crash has happened before settings open; the browser's count of 1
        // depends on it.
        crashing.join();

        SettingActivity settings = openFromHome(SettingActivity.class, R.id.iv_setting);
        // Taps more than 500 ms apart start the count again; the dialog needs five close ones.
        View title = settings.findViewById(R.id.tvSetting);
        tap(title, 4);
        Thread.sleep(600);
        tap(title, 1);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DebugDialog);
        // Lets the lone fifth tap expire, so the five taps in openFromDebugDialog start a fresh
        // count instead of adding to it.
        Thread.sleep(600);

        Intent crashes = openFromDebugDialog(settings, R.id.crashBrowseButton);
        assertEquals(CrashBrowseActivity.class.getName(), crashes.getComponent().getClassName());
        Activity browser = Robolectric.buildActivity(CrashBrowseActivity.class, crashes).setup().get();
        // The list must be laid out before its rows exist as children for getChildAt.
        RecyclerView list = layOut(browser.findViewById(R.id.crash_list));
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(IllegalStateException.class.getName(), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Ticking a log marks it resolved in the saved logs.
        ((CheckBox) row.findViewById(R.id.cb)).performClick();
        // load reads the logs back from storage, which shows the tick was saved and not only
        // shown.
        assertTrue(CrashLogManager.load(browser).get(0).resolved);

        Intent events = openFromDebugDialog(settings, R.id.eventSelectButton);
        assertEquals(EventSelectActivity.class.getName(), events.getComponent().getClassName());
        Activity eventList = Robolectric.buildActivity(EventSelectActivity.class, events).setup().get();
        ListView eventsView = eventList.findViewById(R.id.event_list);
        // The home's settings button logged this event on the way here.
        int index = -1;
        for (int i = 0; i < eventsView.getAdapter().getCount(); i++) {
            // If the event is never found, index stays -1 and the assert below fails.
            if ("首页_设置".equals(eventsView.getAdapter().getItem(i))) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        // A click with a null view is enough for the list's item click handler, which starts the
        // service.
        eventsView.performItemClick(null, index, index);
        Intent started = shadowOf(eventList).getNextStartedService();
        assertEquals(FloatViewService.class.getName(), started.getComponent().getClassName());

        // Only create() runs; the checks below show that this alone adds the float view and that
        // the service does not stop itself.
        ServiceController<FloatViewService> service = Robolectric.buildService(FloatViewService.class, started).create();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        TextView floating = floatView(service.get());
        assertEquals("首页_设置", floating.getText().toString());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_float_service_op").putExtra("display", "Save"));
        // Gives the broadcast time to be delivered before the text is read again.
        idle(50);
        assertEquals("Save", floating.getText().toString());
        // Destroying the service removes its view from the window manager, so floatView then finds
        // none.
        service.destroy();
        assertNull(floatView(service.get()));
    }
}
