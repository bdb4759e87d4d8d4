/*
 * Lists the crash logs read through CrashLogManager, sorted by lastCrashTime descending, in a
 * RecyclerView fed by CrashLogAdapter. The adapter reports row taps, which open a dialog with the
 * stack text, and resolved toggles, which write the activity's whole crashLogs list back and
 * rebind that row. The empty-state text is shown only when the loaded list is empty.
 */
package com.prilaren.crash.acitivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;
import com.prilaren.crash.CrashLogManager;
import com.prilaren.crash.adapter.CrashLogAdapter;
import com.prilaren.crash.bean.CrashLog;

import java.util.Collections;
import java.util.List;

/**
 * Debug screen listing the recorded crash logs, newest first. Tapping a log shows its stack;
 * its check box marks it resolved, which is saved at once.
 */
public class CrashBrowseActivity extends AppCompatActivity {

    private List<CrashLog> crashLogs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_browse);

        findViewById(R.id.crash_back).setOnClickListener(v -> finish());

        // load returns an empty list, never null, when the file is missing or unreadable, so the
        // sort and the isEmpty check below need no null check.
        crashLogs = CrashLogManager.load(this);
        // Saved oldest first; the newest crash is the one looked for.
        Collections.sort(crashLogs, (a, b) -> Long.compare(b.lastCrashTime, a.lastCrashTime));

        TextView emptyView = findViewById(R.id.crash_empty);
        // Set once at creation; nothing on this screen reloads or removes logs, so it is not
        // updated later.
        emptyView.setVisibility(crashLogs.isEmpty() ? View.VISIBLE : View.GONE);

        CrashLogAdapter adapter = new CrashLogAdapter();
        adapter.setListener(new CrashLogAdapter.CrashLogListener() {
            @Override
            public void onItemClick(int position, CrashLog crashLog) {
                showDetail(crashLog);
            }

            @Override
            public void onResolvedToggled(int position, CrashLog crashLog) {
                // The whole list is written, in the newest-first order sorted above, not only the
                // toggled entry.
                CrashLogManager.save(CrashBrowseActivity.this, crashLogs);
                // Rebinds the row so its strike-through follows the new state.
                adapter.notifyItemChanged(position);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.crash_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setCrashLogs(crashLogs);
    }

    private void showDetail(CrashLog crashLog) {
        // A crash log is titled by its exception class and any other log by the activity of its
        // anr part; a missing part gives an empty title instead of null.
        String title = crashLog.type == CrashLog.CRASH
                ? (crashLog.exception != null ? crashLog.exception.exceptionClass : "")
                : (crashLog.anr != null ? crashLog.anr.activity : "");
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(crashLog.getStackTraceContent())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
