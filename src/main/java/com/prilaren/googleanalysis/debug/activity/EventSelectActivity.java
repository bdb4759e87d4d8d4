package com.prilaren.googleanalysis.debug.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mockupfor.everything.R;
import com.prilaren.googleanalysis.debug.service.FloatViewService;

import java.util.List;

import prilaren.com.pack.analytics.EventTracker;

/**
 * Debug screen listing the analytics events logged in this run. Tapping one shows it in the float
 * view of FloatViewService; the bar button closes the float view.
 */
public class EventSelectActivity extends AppCompatActivity {

    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_select);

        findViewById(R.id.event_back).setOnClickListener(v -> finish());
        findViewById(R.id.event_hide_float).setOnClickListener(v ->
                stopService(new Intent(this, FloatViewService.class)));

        emptyView = findViewById(R.id.event_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.event_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            DebugFloatManager.getInstance().display(adapter.getItem(position));
            // Does nothing more when the service already runs; the text above is shown either way.
            startService(new Intent(this, FloatViewService.class));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events logged while another screen was open show up on return.
        List<String> events = EventTracker.getLoggedEvents();
        adapter.clear();
        adapter.addAll(events);
        emptyView.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
