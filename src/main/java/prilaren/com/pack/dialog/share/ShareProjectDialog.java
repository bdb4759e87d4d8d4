/*
 * Shows a preview image, a progress view and an action button whose click goes to the callback
 * given to setListener. The layout is inflated in onCreate, and loadImage and setProgress use the
 * binding directly, so they need the dialog created first.
 */
package prilaren.com.pack.dialog.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.DialogDownloadShareProjectBinding;
import prilaren.com.pack.dialog.BaseDialog;

public class ShareProjectDialog extends BaseDialog {

    private DialogDownloadShareProjectBinding binding;

    private BaseDialogCallback listener;

    public ShareProjectDialog(Context context) {
        super(context, R.style.Dialog);
    }

    private void bindListeners() {
        // Reads listener when the click happens, so setListener works before or after onCreate.
        binding.btnAction.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAction(this);
            }
        });
    }

    public ShareProjectDialog setListener(BaseDialogCallback listener) {
        this.listener = listener;
        return this;
    }

    public void loadImage(String path) {
        // A null or empty path leaves the current preview as it is.
        if (TextUtils.isEmpty(path)) return;
        // Memory and disk caching are off, so a file rewritten at the same path loads fresh each
        // time.
        Glide.with(getContext())
                .load(path)
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .into(binding.ivPreview);
    }

    public void setProgress(float progress) {
        binding.progressView.setProgress(progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogDownloadShareProjectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        bindListeners();
    }
}
