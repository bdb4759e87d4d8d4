/*
 * Template banner: an image with an action button laid over it, scaled to fit a given width.
 * resizeForWidth posts its work so that it runs after the view is attached. It then sizes the
 * container to that width at a fixed aspect ratio, scales the button, its text and its icon
 * against a 345 dp design width, and picks the banner image by language. Taps on the image reach
 * the BannerClickListener.
 */
package prilaren.com.pack.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.ViewTemplateBannerBinding;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ShareUtils;

public class TemplateBannerView extends FrameLayout {

    public interface BannerClickListener {
        void onClick();
    }

    private BannerClickListener clickListener;

    ViewTemplateBannerBinding binding;

    public TemplateBannerView(@NonNull Context context) {
        super(context);

        binding = ViewTemplateBannerBinding.inflate
                (LayoutInflater.from(context), this, true);

        binding.ivBanner.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick();
            }
        });
    }

    public void setClickListener(BannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void resizeForWidth(int parentWidth) {

        post(() -> {
            final float srcWidth = 345;
            // Ratio of the real width to the 345 dp design width; at a density of 3, a width of
            // 1035 px gives 1035 / 1035 = 1.
            float scale = (float) parentWidth / ScreenUtils.dpToPx(srcWidth);

            // Takes 13 dp of margin off each side before applying the ratio; with 1035 px and 13
            // dp = 39 px this gives (1035 - 78) / 2.0294118, about 471 px.
            final int bannerHeight = (int) ((parentWidth - ScreenUtils.dpToPx(13) * 2) / 2.0294118F);
            ViewGroup.LayoutParams params = binding.bannerContainer.getLayoutParams();
            params.width = parentWidth;
            params.height = bannerHeight;
            binding.bannerContainer.setLayoutParams(params);

            ViewGroup.LayoutParams actionParams = binding.btnAction.getLayoutParams();
            actionParams.width = (int) (ScreenUtils.dpToPx(72) * scale);
            actionParams.height = (int) (ScreenUtils.dpToPx(28) * scale);
            binding.btnAction.setLayoutParams(actionParams);

            // Places the button at fixed fractions of the banner's width and height, shifted left
            // by the 13 dp margin.
            binding.btnAction.setX(parentWidth * 0.6405797F - ScreenUtils.dpToPx(13));
            binding.btnAction.setY(bannerHeight * 0.5176471F);

            // Scales from the current text size, so every call to resizeForWidth multiplies it
            // again; the icon below is scaled the same way.
            binding.tvAction.setTextSize
                    (TypedValue.COMPLEX_UNIT_PX, binding.tvAction.getTextSize() * scale);

            ViewGroup.LayoutParams iconParams = binding.ivIcon.getLayoutParams();
            iconParams.width *= scale;
            iconParams.height *= scale;
            binding.ivIcon.setLayoutParams(iconParams);

            // 1: Chinese
            if (ShareUtils.getLanguageType() == 1) {
                binding.ivBanner.setImageDrawable
                        (getResources().getDrawable(R.drawable.cutout_banner_chinese));
            } else {
                // Every language value other than 1 uses the English image.
                binding.ivBanner.setImageDrawable
                        (getResources().getDrawable(R.drawable.cutout_banner_english));
            }
        });
    }
}
