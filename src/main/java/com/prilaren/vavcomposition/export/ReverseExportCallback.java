/*
 * Shows reverse-export progress and the end cause in the test activity's log view, posting each
 * update to the UI thread. Any code other than 1000 only shows the cause text; there is no failure
 * toast here.
 */
package com.prilaren.vavcomposition.export;

import android.util.Log;

class ReverseExportCallback implements ExportListener {

    final TestExportActivity activity;

    ReverseExportCallback(TestExportActivity activity) {
        this.activity = activity;
    }

    long lastReportTimeMs;

    @Override
    public void onProgress(long curUs, long totalUs) {
        long timeMs = System.currentTimeMillis();
        // Updates are dropped unless more than 40 ms have passed since the last one shown.
        // lastReportTimeMs starts at 0, so the first call always shows.
        if (timeMs - lastReportTimeMs > 40) {
            activity.runOnUiThread(() -> {
                activity.logView.setText(
                        String.format("curUs->%s totalUs->%s\nprogress->%s%%",
                                curUs, totalUs, curUs * 1.0f / totalUs * 100));
            });
            lastReportTimeMs = timeMs;
        }
    }

    @Override
    public void onFinished(ExportConfig config, EndCause cause) {
        Log.e("TestExportActivity", "onEnd: " + cause);
        // On code 1000 the output plays. The reverse buttons then end with Start and Done
        // enabled.
        activity.runOnUiThread(() -> {
            activity.logView.setText(cause.toString());
            if (cause.errCode == 1000) {
                activity.startPlayback(config.destPath);
            }
            activity.reverseStartButton.setEnabled(true);
            activity.reverseCancelButton.setEnabled(false);
            activity.reverseDoneButton.setEnabled(true);
        });
    }
}
