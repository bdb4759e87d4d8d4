/*
 * Shows export progress and the final result on the test activity, posting every widget change to
 * the UI thread. When an export ends it logs the cause, plays the output on code 1000, shows a
 * toast on code 1006, and leaves Start and Done enabled and Cancel disabled.
 */
package com.prilaren.vavcomposition.export;

import android.util.Log;
import android.widget.Toast;

class ExportCallback implements ExportListener {

    final TestExportActivity activity;

    ExportCallback(TestExportActivity activity) {
        this.activity = activity;
    }

    long lastReportTimeMs;

    @Override
    public void onProgress(long curUs, long totalUs) {
        long timeMs = System.currentTimeMillis();
        // Only updates more than 40 ms apart get through; lastReportTimeMs starts at 0, so the
        // first one always does. The percent uses float math: 2,500,000 of 10,000,000 us shows
        // 25.0.
        if (timeMs - lastReportTimeMs > 40) {
            activity.runOnUiThread(() -> {
                activity.logView.setText(
                String.format("curUs->%s totalUs->%s\nprogress->%s%%",
                        curUs, totalUs, curUs * 1.0f / totalUs * 100));});
            lastReportTimeMs = timeMs;
        }
    }

    @Override
    public void onFinished(ExportConfig config, EndCause cause) {
        Log.e("TestExportActivity", "onEnd: " + cause);
        activity.runOnUiThread(() -> {
            activity.logView.setText(cause.toString());
            if (cause.errCode == 1000) {
                activity.startPlayback(config.destPath);
            } else if (cause.errCode == 1006) {
                Toast.makeText(activity, "export failed.", Toast.LENGTH_SHORT)
                        .show();
            }
            activity.exportStartButton.setEnabled(true);
            activity.exportCancelButton.setEnabled(false);
            activity.exportDoneButton.setEnabled(true);
        });
    }
}
