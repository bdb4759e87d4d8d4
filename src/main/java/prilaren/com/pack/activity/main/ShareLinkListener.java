/*
 * Receives the result of a share link upload or update for one project in ProjectMockupFragment.
 * Both outcomes first ask ShareManager whether projectKey is marked downloaded; if so, they reset
 * its state entry to false and stop. Otherwise, success stores the returned key and link on the
 * project, closes the progress dialog, updates the more dialog's link state and opens the system
 * text share for the link. Failure closes the progress dialog and shows a network error message.
 */
package prilaren.com.pack.activity.main;

import android.text.TextUtils;

import com.mockupfor.everything.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.dialog.ProgressDialog2;
import prilaren.com.pack.dialog.share.ShareMessageDialog;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.TemplateViewUtil;

class ShareLinkListener implements ShareManager.UploadCallback {

    final boolean isUpload;
    final ProjectMockupFragment fragment;
    final Project project;
    final String projectKey;
    final ProgressDialog2 progressDialog;


    ShareLinkListener(ProjectMockupFragment fragment, String projectKey, boolean isUpload, Project project, ProgressDialog2 progressDialog) {
        this.fragment = fragment;
        this.projectKey = projectKey;
        this.isUpload = isUpload;
        this.project = project;
        this.progressDialog = progressDialog;
    }


    @Override
    public void onSuccess(String shareLink, String shareKey) {
        if (ShareManager.getInstance().isDownloaded(projectKey)) {
            ShareManager.getInstance().stateMap.put(projectKey, false);
            return;
        }

        // isUpload picks which analytics event is logged: a first upload or an update of an
        // existing link.
        if (isUpload) {
            EventTracker.logEvent("工程文件_Link_上传成功");
        } else {
            EventTracker.logEvent("工程文件_Link_更新成功");
        }

        // Set even when shareKey is empty; the project itself is saved below only when key and
        // link are both present.
        TemplateViewUtil.code = shareKey;
        if (!TextUtils.isEmpty(shareKey) && !TextUtils.isEmpty(shareLink)) {
            project.shareKey = shareKey;
            project.shareLink = shareLink;
            project.saveProjectInfo();
        }
        // Dialog and sharing calls run on the main thread, where views must be touched.
        ThreadUtil.runOnMainThread(() -> {
            progressDialog.dismiss();
            if (fragment.moreDialog != null) {
                // Passes true when project.shareKey is still empty, which happens when this
                // response carried no key and none was stored before.
                fragment.moreDialog.setMockitupLink(TextUtils.isEmpty(project.shareKey));
            }
            ShareManager.shareText(fragment.getActivity(), shareLink);
        });

    }

    @Override
    public void onFailure() {
        if (ShareManager.getInstance().isDownloaded(projectKey)) {
            ShareManager.getInstance().stateMap.put(projectKey, false);
            return;
        }
        ThreadUtil.runOnMainThread(() -> {
            progressDialog.dismiss();
            ShareMessageDialog shareMessageDialog = new ShareMessageDialog(fragment.getContext());
            shareMessageDialog.setMessage(fragment.getString(R.string.network_download_has_some_problem));
            shareMessageDialog.show();
        });
    }
}
