/*
 * Shows a prompt that cannot be cancelled and lists the paid brushes that were used. A single item
 * appears as one image; several items appear in a horizontal list that scrolls on its own. Confirm
 * and cancel are passed to the listener, and the dialog does not dismiss itself. setItems must be
 * called with a non-null list before the first show, because onCreate reads the list's size.
 * dismiss and show stop and restart the scrolling.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.adapter.AutoPollImageAdapter;
import prilaren.com.pack.databinding.DialogVipBrushBinding;
import prilaren.com.pack.helper.glide.ImageLoader;
import prilaren.com.pack.utils.FileUtils;
import prilaren.com.pack.utils.ScreenUtils;

public class VipBrushDialog extends BaseDialog {

    private DialogVipBrushBinding binding;

    private VipBrushListener listener;

    private List<Object> items;

    public VipBrushDialog(Context context) {
        super(context, R.style.CommonMaskDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The width is the screen width minus 60 dp, and the height wraps the content.
            params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(60.0f);
            window.setAttributes(params);
        }
    }

    private void bindButtons() {
        // Neither button closes the dialog, so the listener must dismiss it.
        binding.btnConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });

        binding.btnCancel.setOnClickListener(v -> {
            if(listener != null) {
                listener.cancel();
            }
        });
    }

    private void setupImages() {
        // For a null or empty list, neither the image nor the list is made visible.
        if (items == null || items.isEmpty()) {
            return;
        }

        if (items.size() == 1) {
            Object item = items.get(0);
            binding.ivImage.setVisibility(View.VISIBLE);
            // A Bitmap is shown directly. A String goes through Glide when it is a local path and
            // through ImageLoader otherwise, and both use the same placeholder and error image.
            // Any other type is ignored.
            if (item instanceof Bitmap) {
                binding.ivImage.setImageBitmap((Bitmap) item);
            } else if (item instanceof String) {
                String url = (String) item;
                if (FileUtils.isLocalPath(url)) {
                    Glide.with(getContext())
                            .load(url)
                            .placeholder(R.drawable.icon_mockup_thumbnail)
                            .error(R.drawable.icon_mockup_thumbnail)
                            .into(binding.ivImage);
                } else {
                    ImageLoader.loadImageForContext(getContext(), url)
                            .placeholder(R.drawable.icon_mockup_thumbnail)
                            .error(R.drawable.icon_mockup_thumbnail)
                            .into(binding.ivImage);
                }
            }
        } else {
            binding.rvImages.setVisibility(View.VISIBLE);
            AutoPollImageAdapter imageAdapter = new AutoPollImageAdapter(getContext());
            imageAdapter.setItems(items);
            binding.rvImages.setAdapter(imageAdapter);
            binding.rvImages.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            binding.rvImages.setHasFixedSize(true);
            // Scrolling starts here for the first show, and show restarts it on later shows.
            binding.rvImages.startPolling();
        }
    }

    private void initViews() {
        setupImages();

        // The tip uses a separate string for one brush and a formatted count for more than one.
        if (items.size() == 1) {
            binding.tvTip.setText(R.string.you_used_one_paid_brush);
        } else {
            binding.tvTip.setText(getContext().getString(R.string.you_used_multi_paid_brush, items.size()));
        }

        // bind buttons
        bindButtons();
    }

    @Override
    public void dismiss() {
        // Only the multi-item list scrolls, so it is stopped only when visible, before the dialog
        // closes.
        if (binding != null && binding.rvImages.getVisibility() == View.VISIBLE) {
            binding.rvImages.stopPolling();
        }
        super.dismiss();
    }

    public void setListener(VipBrushListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DialogVipBrushBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();
    }

    @Override
    public void show() {
        super.show();
        if (binding != null && binding.rvImages.getVisibility() == View.VISIBLE) {
            binding.rvImages.startPolling();
        }
    }

    public interface VipBrushListener {
        void onConfirm();
        void cancel();
    }
}
