package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;
import com.prilaren.crash.CrashLogManager;
import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;
import com.prilaren.googleanalysis.debug.service.FloatViewService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import prilaren.com.pack.analytics.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

    @After
    public void disable() {
        DebugMenu.setEnabled(false);
    }

    @Test
    public void fiveQuickTapsOpenTheDebugDialogOnlyWhenEnabled() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextView title = new TextView(host);
        host.setContentView(title);

        DebugMenu.attachTrigger(title);
        for (int i = 0; i < 5; i++) title.performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());

        DebugMenu.setEnabled(true);
        DebugMenu.attachTrigger(title);
        for (int i = 0; i < 5; i++) title.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DebugDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.crashBrowseButton).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CrashBrowseActivity.class.getName(), next.getComponent().getClassName());

        for (int i = 0; i < 5; i++) title.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.eventSelectButton).performClick();
        next = shadowOf(host).getNextStartedActivity();
        assertEquals(EventSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void crashBrowserShowsLogsAndSavesResolved() {
        Context context = RuntimeEnvironment.getApplication();
        IllegalStateException crash = new IllegalStateException("boom");
        CrashLogManager.record(context, crash);
        CrashLogManager.record(context, crash);
        CrashLogManager.record(context, new RuntimeException("other"));
        List<CrashLog> logs = CrashLogManager.load(context);
        assertEquals(2, logs.size());
        assertEquals(2, logs.get(0).crashCount);

        CrashBrowseActivity activity = Robolectric.buildActivity(CrashBrowseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.crash_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("java.lang.RuntimeException", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        ((CheckBox) row.findViewById(R.id.cb)).performClick();
        for (CrashLog log : CrashLogManager.load(context)) {
            assertEquals("java.lang.RuntimeException".equals(log.exception.exceptionClass), log.resolved);
        }

        row.findViewById(R.id.tv_title).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eventListShowsLoggedEventsAndTheFloatViewShowsThePickedOne() {
        EventTracker.logEvent("Home", "open");
        EventTracker.logEvent("Save");
        EventSelectActivity activity = Robolectric.buildActivity(EventSelectActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.event_list);
        assertTrue(list.getAdapter().getCount() >= 2);
        int index = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Home: open".equals(list.getAdapter().getItem(i))) index = i;
        }
        assertTrue(index >= 0);
        list.performItemClick(null, index, index);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(FloatViewService.class.getName(), service.getComponent().getClassName());

        // Off: the service stops at once and shows nothing.
        ServiceController<FloatViewService> off = Robolectric.buildService(FloatViewService.class).create();
        assertTrue(shadowOf(off.get()).isStoppedBySelf());

        DebugMenu.setEnabled(true);
        ServiceController<FloatViewService> controller = Robolectric.buildService(FloatViewService.class).create();
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        WindowManager serviceWm = (WindowManager) controller.get().getSystemService(Context.WINDOW_SERVICE);
        TextView floatView = findFloatView(serviceWm);
        assertNotNull(floatView);
        assertEquals("Home: open", floatView.getText().toString());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_float_service_op").putExtra("display", "Save"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Save", floatView.getText().toString());

        controller.destroy();
        assertEquals(null, findFloatView(serviceWm));
    }

    private static TextView findFloatView(WindowManager wm) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof TextView) return (TextView) v;
        }
        return null;
    }
}
