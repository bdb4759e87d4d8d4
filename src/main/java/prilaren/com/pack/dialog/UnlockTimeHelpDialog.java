/*
 * Non-cancellable help dialog that plays a bundled GIF guide above a close button inside a rounded
 * container. The constructor fixes the cancel behaviour and wraps the window height. onCreate
 * inflates the binding, sizes the container and image from the screen width, and then loads and
 * starts the GIF with Glide.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.DialogHelpUnlocktimeBinding;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.RoundOutlineProvider;

public class UnlockTimeHelpDialog extends BaseDialog {

    private DialogHelpUnlocktimeBinding binding;

    public UnlockTimeHelpDialog(Context context) {
        super(context, R.style.CommonMaskDialog);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private void sizeViews() {
        // 水平两边各有30间距
        int screenWidth = ScreenUtils.getScreenWidth();
        // Width is the screen minus 60 dp, capped at 640 px. Height is 0.8125 of the width
        // (13:16), so a 640 px wide guide is 520 px tall, and the container adds 50 dp for the
        // button.
        int videoWidth = Math.min(screenWidth - ScreenUtils.dpToPx(60.0F), 640);
        int videoHeight = (int) (videoWidth * 0.8125F);
        int buttonHeight = ScreenUtils.dpToPx(50.0F);

        LinearLayout.LayoutParams vpLp = (LinearLayout.LayoutParams) binding.llContent.getLayoutParams();
        vpLp.width = videoWidth;
        vpLp.height = videoHeight + buttonHeight;
        binding.llContent.requestLayout();
        // Posted, so the container turns visible on a later pass, after the new width and height
        // have been requested.
        binding.llContent.post(() -> binding.llContent.setVisibility(View.VISIBLE));

        LinearLayout.LayoutParams imvLp = (LinearLayout.LayoutParams) binding.ivGuide.getLayoutParams();
        imvLp.width = videoWidth;
        imvLp.height = videoHeight;
        binding.ivGuide.requestLayout();
    }

    private void setupContent() {
        sizeViews();

        binding.btnClose.setOnClickListener(v -> dismiss());

        // Clips the whole container, including the GIF, to a rounded outline with a 10 dp radius.
        binding.llContent.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(10.0F)));
        binding.llContent.setClipToOutline(true);

        Glide.with(getContext()).asGif()
                .load("file:///android_asset/video/countdown_guide.gif")
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Starts the GIF once it is decoded. Returning false here still lets Glide
                        // put the drawable into the image view, and returning false on failure
                        // keeps Glide's default failure handling.
                        resource.start();
                        return false;
                    }
                })
                .into(binding.ivGuide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DialogHelpUnlocktimeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupContent();
    }
}
