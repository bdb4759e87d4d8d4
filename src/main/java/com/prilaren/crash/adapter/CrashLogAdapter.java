/*
 * Shows a list of CrashLog records in a RecyclerView, one inflated row per record with the last
 * crash time, the count, a resolved checkbox, a title and the stack trace text. setCrashLogs
 * replaces the backing list and rebinds every row. Each bind wires click handlers that report back
 * through the optional CrashLogListener. The checkbox flips the record's resolved flag on the
 * shared CrashLog object before notifying the listener, so the listener already sees the new
 * value.
 */
package com.prilaren.crash.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import com.prilaren.crash.bean.CrashLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CrashLogAdapter extends RecyclerView.Adapter<CrashLogAdapter.CrashViewHolder> {

    /**
     * Held by reference and null until setCrashLogs is called; getItemCount treats null as an
     * empty list.
     */
    private List<CrashLog> crashLogs;
    private CrashLogListener listener;
    /**
     * Formats epoch milliseconds as month-day hour:minute; one instance is shared by every holder
     * of this adapter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public void onBindViewHolder(@NonNull CrashViewHolder holder, int position) {
        holder.bind(position, crashLogs.get(position));
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list keeps onBindViewHolder from indexing into a list that has
        // not been set yet.
        return crashLogs != null ? crashLogs.size() : 0;
    }

    @NonNull
    @Override
    public CrashViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crash_log_item, parent, false);
        return new CrashViewHolder(rootView);
    }

    public void setCrashLogs(List<CrashLog> crashLogs) {
        this.crashLogs = crashLogs;
        // Signals that the whole list may have changed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public void setListener(CrashLogListener listener) {
        this.listener = listener;
    }

    class CrashViewHolder extends RecyclerView.ViewHolder{

        private TextView timeView;
        private TextView countView;
        private CheckBox checkBox;
        private TextView titleView;
        private TextView contentView;
        private LinearLayout layout;

        public CrashViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            countView = itemView.findViewById(R.id.tv_count);
            checkBox = itemView.findViewById(R.id.cb);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            layout = itemView.findViewById(R.id.layout);
        }

        /**
         * Every text, flag and listener is set again here because a recycled holder still carries
         * what it showed for its previous record.
         */
        public void bind(int position, CrashLog crashLog) {
            timeView.setText(dateFormat.format(new Date(crashLog.lastCrashTime)));
            countView.setText(crashLog.crashCount + "");
            checkBox.setChecked(crashLog.resolved);

            // Any type other than CRASH, ANR included, takes the second branch; a missing nested
            // log sets empty texts instead of leaving the recycled row's old ones.
            if (crashLog.type == CrashLog.CRASH) {
                titleView.setText(crashLog.exception != null ? crashLog.exception.exceptionClass : "");
                contentView.setText(crashLog.exception != null ? crashLog.exception.getStackTraceContent() : "");
            } else {
                titleView.setText(crashLog.anr != null ? crashLog.anr.activity : "");
                contentView.setText(crashLog.anr != null ? crashLog.anr.getStackTraceContent() : "");
            }

            // Passing 0 for an unresolved record clears a strike-through that a recycled row may
            // still carry.
            titleView.setPaintFlags(crashLog.resolved ? Paint.STRIKE_THRU_TEXT_FLAG : 0);
            contentView.setPaintFlags(crashLog.resolved ? Paint.STRIKE_THRU_TEXT_FLAG : 0);

            // One handler is shared by the time, title and layout views; position is the value
            // captured at bind time, not looked up at click time.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, crashLog);
                    }
                }
            };
            timeView.setOnClickListener(clickListener);
            titleView.setOnClickListener(clickListener);
            layout.setOnClickListener(clickListener);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is changed in place here, but the strike-through only updates
                    // when the row is bound again.
                    crashLog.resolved = !crashLog.resolved;
                    if (listener != null) {
                        listener.onResolvedToggled(position, crashLog);
                    }
                }
            });
        }
    }

    /**
     * Callbacks for row taps and resolved toggles, each given the bound position and the record
     * object itself.
     */
    public interface CrashLogListener {
        void onItemClick(int position, CrashLog crashLog);
        void onResolvedToggled(int position, CrashLog crashLog);
    }
}
