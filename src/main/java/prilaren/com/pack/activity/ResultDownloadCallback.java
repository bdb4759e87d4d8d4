/*
 * Receives the outcome of ShareManager's upload for one result. The share link and key are copied
 * onto ResultActivity, and the captured watermark choice is recorded with them. If ShareManager
 * reports downloadKey as downloaded, either callback only resets that stateMap entry to false and
 * stops, with no UI work. Otherwise, success notifies the activity, then dismisses the progress
 * dialog, refreshes the share button and shares the link on the UI thread. Failure dismisses the
 * dialog and shows a network-problem message instead.
 */
package prilaren.com.pack.activity;

import android.text.TextUtils;

import com.mockupfor.everything.R;

import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.dialog.ProgressDialog2;
import prilaren.com.pack.dialog.share.ShareMessageDialog;
import prilaren.com.pack.utils.ThreadUtil;

class ResultDownloadCallback implements ShareManager.UploadCallback {
    final ResultActivity activity;
    final boolean watermarkSelected;
    /**
     * Key into ShareManager's stateMap, checked at the start of both onSuccess and onFailure.
     */
    final String downloadKey;
    /**
     * Passed unchanged to onShareLinkCreated.
     */
    final boolean neverShared;
    final ProgressDialog2 progressDialog;

    ResultDownloadCallback(
            ResultActivity activity,
            boolean watermarkSelected,
            String downloadKey,
            boolean neverShared,
            ProgressDialog2 progressDialog
    ) {
        this.activity = activity;
        this.watermarkSelected = watermarkSelected;
        this.downloadKey = downloadKey;
        this.neverShared = neverShared;
        this.progressDialog = progressDialog;
    }


    @Override
    public void onSuccess(String shareLink, String shareKey) {
        // Link and key are kept only when both are non-empty, and watermarkSelected is saved as
        // the watermark state they were made with.
        if (!TextUtils.isEmpty(shareKey) && !TextUtils.isEmpty(shareLink)) {
            activity.shareLink = shareLink;
            activity.shareKey = shareKey;
            activity.lastWatermarkState = watermarkSelected;
        }
        // Runs after the link fields are stored, so those fields stay updated even on this early
        // exit. onShareLinkCreated and all dialog work are skipped.
        if (ShareManager.getInstance().isDownloaded(downloadKey)) {
            ShareManager.getInstance().stateMap.put(downloadKey, false);
            return;
        }
        // Called on the callback's own thread, before the UI work below is queued.
        activity.onShareLinkCreated(neverShared, shareKey, shareLink);
        // The dialog is dismissed before the share text is launched, all inside one UI-thread
        // task.
        activity.runOnUiThread(() -> {
            progressDialog.dismiss();
            activity.updateShareButton();
            ShareManager.shareText(activity, shareLink);
        });
    }

    @Override
    public void onFailure() {
        // Same early exit as in onSuccess: the flag is reset and no error dialog is shown.
        if (ShareManager.getInstance().isDownloaded(downloadKey)) {
            ShareManager.getInstance().stateMap.put(downloadKey, false);
            return;
        }
        // The progress dialog is dismissed and the error dialog is shown on the main thread, in
        // that order.
        ThreadUtil.runOnMainThread(() -> {
            progressDialog.dismiss();
            ShareMessageDialog dialog = new ShareMessageDialog(activity);
            dialog.setMessage(activity.getString(R.string.network_download_has_some_problem));
            dialog.show();
        });
    }
}
