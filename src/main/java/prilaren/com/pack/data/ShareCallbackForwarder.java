/*
 * Wraps a ShareCallback for the last import stage, the resource downloads. Failure, cancel and
 * ready are passed through, while onInfo and onProgress are dropped.
 */
package prilaren.com.pack.data;

import prilaren.com.pack.bean.share.ShareInfo;
import prilaren.com.pack.bean.share.ShareTemplate;

class ShareCallbackForwarder implements ShareManager.ShareCallback {
    final ShareManager.ShareCallback callback;
    final ShareTemplate template;

    ShareCallbackForwarder(ShareManager shareManager, ShareManager.ShareCallback callback, ShareTemplate template) {
        this.callback = callback;
        this.template = template;
    }

    @Override
    public void onFailure() {
        this.callback.onFailure();
    }

    @Override
    public void onInfo(ShareInfo info) {

    }

    @Override
    public void onReady(ShareTemplate zipFile) {
        this.callback.onReady(this.template);
    }

    @Override
    public void onProgress(int level, float progress) {

    }

    @Override
    public void onCancel() {
        this.callback.onCancel();
    }
}
