/*
 * Wraps a caller's ShareCallback during a share import: it updates the progress dialog and shows
 * message dialogs on the main thread, clears the owning ShareManager's importing and cancelled
 * flags when the import ends, and forwards every callback to the wrapped listener when one is set.
 * Failure, success and cancel each end the import, and so does an info result whose link has
 * expired.
 */
package prilaren.com.pack.data;

import android.content.Context;

import com.mockupfor.everything.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.share.ShareInfo;
import prilaren.com.pack.bean.share.ShareTemplate;
import prilaren.com.pack.dialog.share.ShareMessageDialog;
import prilaren.com.pack.dialog.share.ShareProjectDialog;
import prilaren.com.pack.utils.ThreadUtil;

class ShareImportListener implements ShareManager.ShareCallback{
    final Context context;
    final ShareManager.ShareCallback listener;
    final ShareProjectDialog progressDialog;
    final ShareManager owner;

    ShareImportListener(ShareManager owner, ShareProjectDialog progressDialog, ShareManager.ShareCallback listener, Context context) {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onFailure() {
        // The flags are cleared on the calling thread before the UI work is posted, so they are
        // reset even before the dialog is dismissed.
        owner.importing = false;
        owner.cancelled = false;
        ThreadUtil.runOnMainThread(()->{
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            ShareMessageDialog shareMessageDialog = new ShareMessageDialog(context);
            shareMessageDialog.setMessage(context.getString(R.string.import_share_project_failed_hint));
            shareMessageDialog.show();
            EventTracker.track("外部导入文件_不支持弹窗");
        });
        if (listener != null){
            // The wrapped listener is called on the current thread, not the main thread, and may
            // run before the posted dialog work.
            listener.onFailure();
        }
    }

    @Override
    public void onInfo(ShareInfo shareInfo) {
        if (shareInfo != null){
            // An expired link ends the import here, yet the listener receives onInfo, not
            // onFailure.
            if (shareInfo.urlExpired){
                owner.importing = false;
                owner.cancelled = false;
                ThreadUtil.runOnMainThread(()->{
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ShareMessageDialog shareMessageDialog = new ShareMessageDialog(context);
                    shareMessageDialog.setMessage(context.getString(R.string.import_share_project_expired_hint));
                    shareMessageDialog.show();
                });
            }else{
                if (shareInfo.designInfo != null){
                    // A valid link only shows the design preview; the flags stay set because the
                    // import continues.
                    ThreadUtil.runOnMainThread(()-> progressDialog.loadImage(shareInfo.designInfo.previewImage));
                }
            }

        }
        if (listener != null){
            listener.onInfo(shareInfo);
        }
    }

    @Override
    public void onReady(ShareTemplate shareTemplate) {
        owner.importing = false;
        owner.cancelled = false;
        EventTracker.track("外部导入文件_成功导入");
        ThreadUtil.runOnMainThread(()->{
            if (progressDialog.isShowing()){
                // Progress is pushed to 1 before dismissal, and only while the dialog is still
                // shown.
                progressDialog.setProgress(1f);
                progressDialog.dismiss();
            }
        });

        if (listener != null){
            listener.onReady(shareTemplate);
        }
    }

    @Override
    public void onProgress(int stage, float progress) {
        // Only stage 1 moves the dialog's progress; other stages are just forwarded.
        if (stage == 1){
            ThreadUtil.runOnMainThread(()->{
                if (progressDialog.isShowing()){
                    progressDialog.setProgress(progress);
                }
            });
        }
        if (listener != null){
            listener.onProgress(stage,progress);
        }
    }

    @Override
    public void onCancel() {
        // No dialog is dismissed or shown here; only the flags are cleared before forwarding.
        owner.importing = false;
        owner.cancelled = false;
        if (listener != null){
            listener.onCancel();
        }
    }
}
