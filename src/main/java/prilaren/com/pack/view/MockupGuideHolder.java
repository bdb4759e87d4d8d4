/*
 * Inflates a guide card that is not attached to its parent and fills it from a TipInfo. The
 * constructor records the layout's own title and content text sizes and the text container's
 * margins, so bind can restore them. bind switches between a layout with a sized image and a
 * text-only layout. Each branch sets every size, margin and visibility it uses, so one holder can
 * be bound again with a different tip. bind needs the context for Glide, so clearContext belongs
 * after the last bind.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import prilaren.com.pack.bean.TipInfo;
import prilaren.com.pack.databinding.ItemMockupGuideBinding;
import prilaren.com.pack.utils.ScreenUtils;

public class MockupGuideHolder {

    private ItemMockupGuideBinding binding;
    private Context context;
    private float titleTextSize;
    private float contentTextSize;
    private int[] textMargins;

    public MockupGuideHolder(Context context, ViewGroup parent) {
        // With attachToRoot false the caller must add getRoot() to a parent itself.
        binding = ItemMockupGuideBinding.inflate(LayoutInflater.from(context), parent, false);
        this.context = context;
        // getTextSize returns pixels, which is why the image branch restores these with
        // COMPLEX_UNIT_PX.
        titleTextSize = binding.tvTitle.getTextSize();
        contentTextSize = binding.tvContent.getTextSize();
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) binding.textContainer.getLayoutParams();
        textMargins = new int[]{textParams.leftMargin, textParams.topMargin, textParams.rightMargin, textParams.bottomMargin};
    }

    public ItemMockupGuideBinding getBinding() {
        return binding;
    }

    public View getRoot() {
        return binding.getRoot();
    }

    public void clearContext() {
        context = null;
    }

    public void bind(TipInfo tipInfo) {
        binding.tvTitle.setText(tipInfo.getLcTitle());
        binding.tvContent.setText(tipInfo.getLcContent());
        if (!TextUtils.isEmpty(tipInfo.imageName)) {
            Glide.with(context)
                    .load(tipInfo.getAssetImage("image/mockupGuide"))
                    .into(binding.ivImage);

            binding.ivImage.setVisibility(View.VISIBLE);
            int imageWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(60);
            // For example, a 1080px screen at density 3 gives width 1080 - 180 = 900 and height
            // 731.
            int imageHeight = (int) (imageWidth / 1.2307693f);
            ViewGroup.LayoutParams layoutParams = binding.ivImage.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            binding.ivImage.setLayoutParams(layoutParams);
            binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            binding.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
            ((LinearLayout.LayoutParams) binding.textContainer.getLayoutParams()).setMargins(textMargins[0], textMargins[1], textMargins[2], textMargins[3]);
            binding.textContainer.requestLayout();
        } else {
            // Cancels any earlier load so a rebound card shows no stale image.
            Glide.with(context)
                    .clear(binding.ivImage);

            binding.ivImage.setVisibility(View.GONE);
            // These sizes are in sp, unlike the pixel sizes restored in the image branch.
            binding.tvTitle.setTextSize(20);
            binding.tvContent.setTextSize(13);
            ((LinearLayout.LayoutParams) binding.textContainer.getLayoutParams()).setMargins(0, ScreenUtils.dpToPx(20), 0, ScreenUtils.dpToPx(30));
            binding.textContainer.requestLayout();
        }
    }
}
