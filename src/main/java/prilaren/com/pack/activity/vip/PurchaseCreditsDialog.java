/*
 * Shows a fixed-size modal credits dialog in one of three steps: mode 1 offers credit packs, mode
 * 2 asks the user to spend credits on the previewed images, and mode 3 offers packs together with
 * a go-pro button. The caller must supply images through addImage or setImages before the dialog
 * is shown, because onCreate reads the image count for its event name, title and preview. onCreate
 * inflates the binding, fills the views and wires the clicks, then loads the credits config
 * asynchronously and writes prices on the main thread. setMode switches step on a live dialog and
 * keeps the prior step in previousMode for event naming. Confirmation and dismissal reach the
 * caller through DismissListener, and reportPurchaseSuccess logs the outcome for the pack last
 * chosen in onPurchaseClicked.
 */
package prilaren.com.pack.activity.vip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.adapter.AutoPollImageAdapter;
import prilaren.com.pack.bean.CreditsConfig;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.DialogPurchaseCreditsBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.dialog.CreditsHelpDialog;
import prilaren.com.pack.helper.glide.ImageLoader;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.FileUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;

/**
 * 代币三个弹窗的逻辑绑定
 */
public class PurchaseCreditsDialog extends BaseDialog {

    /**
     * Items are Bitmap or String path/URL objects; setupPreview handles only those two types for a
     * single item. The list must be non-null before onCreate, since getPurchaseType and setupViews
     * read its size.
     */
    private List<Object> images;
    private DismissListener listener;
    /**
     *
     * 1：弹窗一
     * 2：弹窗二
     * 3：弹窗三
     *
     */
    int mode;
    /**
     * Null until the loadCreditsConfig callback delivers it; updatePrices writes nothing while it
     * is null.
     */
    private CreditsConfig creditsConfig;
    private DialogPurchaseCreditsBinding binding;
    private String source;
    private Activity activity;
    /**
     * Set in onPurchaseClicked when a pack is bought and read by reportPurchaseSuccess to pick the
     * event for that pack.
     */
    private String selectedProductId;
    /**
     * Step shown before the last setMode call; it stays 0 until setMode runs, and then
     * btnConfirmUse logs no event.
     */
    private int previousMode;
    /**
     * -1 means the cost comes from the config entry for source; any other value is shown as the
     * credit cost as is.
     */
    private int priceOverride;

    public PurchaseCreditsDialog(Activity activity, int mode, String source) {
        // Passes -1 so the credit cost is taken from the config.
        this(activity,mode,source,-1);
    }

    public PurchaseCreditsDialog(Activity activity, int mode, String source, int priceOverride) {
        super(activity, R.style.CommonMaskDialog);
        this.mode = mode;
        this.source = source;
        this.activity = activity;
        this.priceOverride = priceOverride;
        // The dialog can only be closed through its own buttons, not by the back key or an outside
        // tap.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if(getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Leaves 30dp on each side; e.g. a 1080px screen at 3x density gives 1080 - 180 =
            // 900px.
            lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(60.0f);
            window.setAttributes(lp);
        }
    }

    /**
     * 需要提示时弹出提示框并返回true
     */
    private boolean checkPendingPurchase() {
        // While a free trial is active, shows a tip and returns true so onPurchaseClicked stops;
        // both tip buttons only close the tip.
        if (BillingManager.isFreeTrialActive()) {
            AskDialog dialog = new AskDialog(getContext());
            dialog.setTips(activity.getString(R.string.credit_purchase_check_tip));
            dialog.setListener(new AskDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.setSureText(activity.getString(R.string.Get_it));
            dialog.show();
            return true;
        }
        return false;
    }


    /**
     * Event suffix: "logo" whenever source is "logo", whatever the count; otherwise "mockup" for
     * exactly one image and "both" for any other count, including zero.
     */
    private String getPurchaseType() {
        boolean oneTemplate = images.size() == 1;
        if (oneTemplate) {
            if ("logo".equals(source)) {
                return "logo";
            }
            return "mockup";
        } else {
            if ("logo".equals(source)) {
                return "logo";
            }
            return "both";
        }
    }

    /**
     * 显示代币余额
     */
    private void showCreditsBalance() {
        UserManager userManager = UserManager.getInstance();
        String credits = userManager.getCreditsManager().formatCredits(false);
        String text = getContext().getString(R.string.you_have_d_credits,credits);

        SpannableString ss = new SpannableString(text);
        int orangeColor = Color.parseColor("#EC5D24");
        // Colours the first occurrence of the balance string; e.g. "12" in "You have 12 credits"
        // spans indices 9 to 11.
        int start = text.indexOf(credits);
        int end = start + credits.length();

        ss.setSpan(new ForegroundColorSpan(orangeColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvCreditsBalance.setText(ss);
    }

    /**
     * A mode outside 1 to 3 leaves the layout visibilities as they were.
     */
    private void updateStepVisibility() {
        if (mode == 1) {
            binding.layoutBuyCredits.setVisibility(View.VISIBLE);
            binding.layoutUseCredits.setVisibility(View.GONE);
            binding.layoutGoPro.setVisibility(View.GONE);
        } else if (mode == 2) {
            binding.layoutBuyCredits.setVisibility(View.GONE);
            binding.layoutUseCredits.setVisibility(View.VISIBLE);
            binding.layoutGoPro.setVisibility(View.GONE);
        } else if (mode == 3) {
            binding.layoutBuyCredits.setVisibility(View.VISIBLE);
            binding.layoutUseCredits.setVisibility(View.GONE);
            binding.layoutGoPro.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // All three pack buttons share one handler, which tells them apart by view identity.
        binding.btnBuy10Credits.setOnClickListener(this::onPurchaseClicked);
        binding.btnBuy25Credits.setOnClickListener(this::onPurchaseClicked);
        binding.btnBuy50Credits.setOnClickListener(this::onPurchaseClicked);

        binding.btnClose.setOnClickListener(view -> {
            if (mode == 1) {
                EventTracker.logEvent("代币弹窗一_关闭");
            } else if(mode == 2) {
                EventTracker.logEvent("代币弹窗二_关闭");
            } else {
                EventTracker.logEvent("代币弹窗三_关闭");
            }

            dismiss();
        });

        binding.btnConfirmUse.setOnClickListener(view -> {
            // The use-credits button sits in the mode-2 layout reached through setMode, so the
            // event names the step shown before it; for previousMode 2 the event carries the cost
            // text on screen.
            if (previousMode == 1) {
                EventTracker.logEvent("代币弹窗一_弹窗二确定消耗");
            } else if(previousMode == 3) {
                EventTracker.logEvent("代币弹窗三_弹窗二确定消耗");
            } else if(previousMode == 2) {
                EventTracker.logEvent(String.format("代币弹窗二_确定消耗%s个币",binding.tvCreditsCost.getText().toString()));
            }

            // Confirming does not dismiss the dialog; what follows is left to the listener.
            if (listener != null) {
                listener.onConfirm();
            }
        });

        binding.btnBuyMore.setOnClickListener(view -> {
            EventTracker.logEvent("代币弹窗二_买更多币");
            CreditsPurchaseActivity.start(getContext());
            dismiss();
        });

        binding.btnGoProUse.setOnClickListener(view -> {
            EventTracker.logEvent("代币弹窗二_go_pro");
            VipActivity.launchWithFlag(getContext(), true);
            dismiss();
        });

        binding.btnGoProBuy.setOnClickListener(view -> {
            EventTracker.logEvent("代币弹窗三_go_pro");
            VipActivity.launchWithFlag(getContext(), true);
            dismiss();
        });

        binding.tvWhatAreCredits.setOnClickListener(view -> {
            int[] location = new int[2];
            binding.tvWhatAreCredits.getLocationOnScreen(location);
            // Anchors the help popup at the horizontal centre and top edge of the link, in screen
            // coordinates minus the status bar height.
            CreditsHelpDialog dialog = new CreditsHelpDialog(getContext(),
                    location[0] + binding.tvWhatAreCredits.getWidth() / 2,
                    location[1] - ScreenUtils.getStatusBarHeight());

            if (mode == 1) {
                EventTracker.logEvent("代币弹窗一_说明弹窗");
            } else if (mode == 2) {
                EventTracker.logEvent("代币弹窗二_说明弹窗");
            } else {
                EventTracker.logEvent("代币弹窗三_说明弹窗");
            }

            // This lambda's this is the enclosing dialog, which is passed to the listener run when
            // the help popup closes.
            dialog.setOnDismissListener(new VipDismissListener(this));
            dialog.show();
        });
    }


    private void updatePrices() {
        // Returns without change while the dialog is not showing, e.g. when the config arrives
        // after dismiss.
        if (!isShowing()) {
            return;
        }
        if (creditsConfig != null) {
            binding.tvLowPrice.setText("$ " + creditsConfig.lowPrice);
            binding.tvMidPrice.setText("$ " + creditsConfig.midPrice);
            binding.tvHighPrice.setText("$ " + creditsConfig.highPrice);

            // With no override, the cost is the price of the config entry for source, e.g. the
            // "logo" entry; an override of 5 shows "5".
            if(priceOverride == -1) {
                // 更新需要消耗的代币数
                binding.tvCreditsCost.setText("" + creditsConfig.getDataByType(source).price);
            } else {
                binding.tvCreditsCost.setText("" + priceOverride);
            }
        }
    }

    /**
     * 准备预览
     */
    private void setupPreview() {
        // A null or empty list shows no preview at all.
        if (images != null && !images.isEmpty()) {
            if (images.size() == 1) {
                Object object = images.get(0);

                binding.ivPreview.setVisibility(View.VISIBLE);

                if(object instanceof Bitmap) {
                    binding.ivPreview.setImageBitmap((Bitmap) object);
                } else if(object instanceof String) {
                    String filePath = (String) object;
                    // Glide needs a live activity; dismiss sets activity to null, so loads that
                    // start after it stop here.
                    if(activity == null || activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    // Local files go straight to Glide; other paths go through ImageLoader. Both
                    // use the thumbnail as placeholder and error image.
                    if(FileUtils.isLocalPath(filePath)) {
                        Glide.with(activity).load(filePath).placeholder(R.drawable.icon_mockup_thumbnail).error(R.drawable.icon_mockup_thumbnail).into(binding.ivPreview);
                    } else {
                        ImageLoader.loadImageForActivity(activity, filePath).placeholder(R.drawable.icon_mockup_thumbnail).error(R.drawable.icon_mockup_thumbnail).into(binding.ivPreview);
                    }
                }

            } else {
                if(activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }

                binding.rvPreview.setVisibility(View.VISIBLE);

                // Several images scroll in a horizontal, auto-polling list; show restarts the
                // polling and dismiss stops it.
                AutoPollImageAdapter adapter = new AutoPollImageAdapter(activity);
                adapter.setItems(images);
                binding.rvPreview.setAdapter(adapter);
                binding.rvPreview.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                binding.rvPreview.setHasFixedSize(true);
                binding.rvPreview.startPolling();
            }
        }
    }

    /**
     * 设置标题、详情文本和按钮
     */
    private void setupViews() {
        setupPreview();

        // Singular or plural title and logo or template wording, split the same way as
        // getPurchaseType.
        boolean oneTemplate = images.size() == 1;
        if (oneTemplate) {
            if ("logo".equals(source)) {
                binding.tvTitle.setText(R.string.unlock_this_logo);
            } else {
                binding.tvTitle.setText(R.string.unlock_this_template);
            }
        } else {
            if ("logo".equals(source)) {
                binding.tvTitle.setText(R.string.unlock_these_logo);
            } else {
                binding.tvTitle.setText(R.string.unlock_these_template);
            }
        }

        String whatWillCost = getContext().getString(R.string.what_are_credits_and_how_it_works);
        SpannableString ss = new SpannableString(whatWillCost);
        ss.setSpan(new UnderlineSpan(), 0, whatWillCost.length(), 0);
        binding.tvWhatAreCredits.setText(ss);

        // 代币余额
        showCreditsBalance();

        // 绑定事件
        bindClickListeners();

        // 显示界面对应步骤视图
        updateStepVisibility();
    }

    /**
     * 购买代币按钮点击
     */
    private void onPurchaseClicked(View view) {
        // The free-trial tip blocks the purchase. Otherwise only modes 1 and 3 log a choice event
        // before the product id is stored and the purchase starts.
        if (checkPendingPurchase()) {
            return;
        }

        if (view == binding.btnBuy10Credits) {

            if (mode == 1) {
                EventTracker.logEvent("代币弹窗一_选择3_99");
            } else if (mode == 3) {
                EventTracker.logEvent("代币弹窗三_选择3_99");
            }

            // Kept so reportPurchaseSuccess can match the pack bought.
            selectedProductId = "com.mockupfor.everything.10credits";
            BillingManager.buy10Credits(activity);
        } else if (view == binding.btnBuy25Credits) {

            if (mode == 1) {
                EventTracker.logEvent("代币弹窗一_选择6_99");
            } else if (mode == 3) {
                EventTracker.logEvent("代币弹窗三_选择6_99");
            }

            selectedProductId = "com.mockupfor.everything.25credits";
            BillingManager.buy25Credits(activity);
        } else if (view == binding.btnBuy50Credits){

            if (mode == 1) {
                EventTracker.logEvent("代币弹窗一_选择9_99");
            } else if (mode == 3) {
                EventTracker.logEvent("代币弹窗三_选择9_99");
            }

            selectedProductId = "com.mockupfor.everything.50credits";
            BillingManager.buy50Credits(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(mode == 1) {
            // Logged before inflation, so it needs images already set for getPurchaseType.
            EventTracker.logEvent("代币弹窗一_触发_" + getPurchaseType());
        } else if(mode == 2) {
            EventTracker.logEvent("代币弹窗二_触发_" + getPurchaseType());
        } else {
            EventTracker.logEvent("代币弹窗三_触发_" + getPurchaseType());
        }

        binding = DialogPurchaseCreditsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupViews();

        // 获取代币price
        ConfigManager.getInstance().loadCreditsConfig(config -> {
            // The callback may not run on the main thread, so the views are updated through
            // runOnMainThread.
            creditsConfig = config;
            ThreadUtil.runOnMainThread(() -> {
                updatePrices();
            });
        });
    }

    public void setMode(int mode) {
        // Stores the old step before overwriting it. Only a switch to mode 2 logs a trigger event
        // here.
        this.previousMode = this.mode;
        this.mode = mode;
        if (mode == 2) {
            EventTracker.logEvent("代币弹窗二_触发_" + getPurchaseType());
        }
        // 显示界面对应步骤视图
        updateStepVisibility();

        // 代币余额
        showCreditsBalance();
    }

    @Override
    public void show() {
        // On the first show, onCreate runs inside super.show and has already started polling;
        // later shows restart it here.
        super.show();

        // 启动自动滚动
        if (binding != null && binding.rvPreview.getVisibility() == View.VISIBLE) {
            binding.rvPreview.startPolling();
        }
    }

    @Override
    public void dismiss() {
        // Clearing activity makes later preview loads bail out. The listener hears of the dismiss
        // before polling stops and the window closes.
        activity = null;
        if(listener != null) {
            listener.dismiss();
        }
        // 停止轮播
        if(binding != null && binding.rvPreview.getVisibility() == View.VISIBLE) {
            binding.rvPreview.stopPolling();
        }

        super.dismiss();
    }

    /**
     * 购买成功后上报统计事件
     */
    public void reportPurchaseSuccess() {
        // Expects a pack chosen in this dialog; each pack logs only in modes 1 and 3.
        switch (selectedProductId) {
            case "com.mockupfor.everything.10credits":
                if (mode == 1) {
                    EventTracker.logEvent("代币弹窗一_成功购买3_99");
                }
                if (mode == 3) {
                    EventTracker.logEvent("代币弹窗三_成功购买3_99");
                }
                break;
            case "com.mockupfor.everything.25credits":
                if (mode == 1) {
                    EventTracker.logEvent("代币弹窗一_成功购买6_99");
                }
                if (mode == 3) {
                    EventTracker.logEvent("代币弹窗三_成功购买6_99");
                }
                break;
            case "com.mockupfor.everything.50credits":
                if (mode == 1) {
                    EventTracker.logEvent("代币弹窗一_成功购买9_99");
                }
                if (mode == 3) {
                    EventTracker.logEvent("代币弹窗三_成功购买9_99");
                }
                break;
        }

        // Mode 1 also logs one general success event, whichever pack was bought.
        if (mode == 1) {
            EventTracker.logEvent("代币弹窗一_%s进入_成功购买");
        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * onConfirm fires from the use-credits button; dismiss fires on every dismiss() call,
     * including after a purchase or go-pro click.
     */
    public interface DismissListener {
        void onConfirm();
        void dismiss();
    }

    public void addImage(Object imagePath) {
        // Replaces any earlier list with a new single-item list.
        images = new ArrayList<>();
        images.add(imagePath);
    }

    public void setImages(List<Object> imagePaths) {
        // Keeps the caller's list by reference.
        this.images = imagePaths;
    }
}
