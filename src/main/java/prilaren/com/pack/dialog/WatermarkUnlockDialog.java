/*
 * Dialog that offers either the VIP screen or an in-app purchase through BillingManager, above a
 * horizontally scrolling list of VIP features. The constructor sizes the window. onCreate inflates
 * the binding, requests the feature list and wires all three buttons to one click handler. onStart
 * starts the list's automatic scrolling, and dismiss stops it.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.AutoPollAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.DialogProBinding;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class WatermarkUnlockDialog extends BaseDialog {

    private Activity activity;
    private DialogProBinding binding;

    public WatermarkUnlockDialog(Activity activity) {
        super(activity, R.style.Dialog);

        this.activity = activity;

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is the screen width minus 30 dp and a fixed 500 dp tall, and is set in
            // the constructor before any content exists.
            lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(30.0F);
            lp.height = ScreenUtils.dpToPx(500.0F);
            window.setAttributes(lp);
        }
    }

    private void setupPollList() {
        // The result is moved to the main thread before the RecyclerView is touched, and the
        // adapter and layout manager are attached only when the feature list arrives.
        ConfigManager.getInstance().loadVipFeatures(dataList -> ThreadUtil.runOnMainThread(() -> {
            AutoPollAdapter adapter = new AutoPollAdapter(activity);
            adapter.addItems(dataList);
            binding.rvAutoPoll.setAdapter(adapter);
            binding.rvAutoPoll.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            binding.rvAutoPoll.setHasFixedSize(true);
        }));
    }

    private void setupListeners() {
        setupPollList();

        binding.ivClose.setOnClickListener(this::onClick);
        binding.flGoPro.setOnClickListener(this::onClick);
        binding.rlRemove.setOnClickListener(this::onClick);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // binding is still null if dismiss runs before onCreate, for example on a dialog that was
        // never shown.
        if (binding != null) {
            binding.rvAutoPoll.stopPolling();
        }
    }

    public void logPurchaseSuccess() {
        EventTracker.track("水印解锁弹窗_1_99_成功");
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.flGoPro) {
            EventTracker.track("水印解锁弹窗_gopro");
            VipActivity.launch(getContext());
            dismiss();
        } else if (id == R.id.ivClose) {
            EventTracker.track("水印解锁弹窗_关闭");
            dismiss();
        } else if (id == R.id.rlRemove) {
            EventTracker.track("水印解锁弹窗_1_99");
            BillingManager.buyInApp(activity, "com.mockupfor.everything.removewatermark");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogProBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (binding != null) {
            binding.rvAutoPoll.startPolling();
        }
    }

    @Override
    public void show() {
        super.show();

        EventTracker.track("水印解锁弹窗_触发");
    }
}
