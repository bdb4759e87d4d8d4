/*
 * Rewarded rating prompt. show numbers the attempt as the stored cancel count plus one and logs
 * it. Closing without rating increments that count, may extend a stored VIP-rating timing value,
 * opens the VIP screen and logs a close. Rating opens the store page and closes the dialog. Five
 * seconds later it calls BillingManager.startFreeTrial(3), posts a PurchaseEvent on the default
 * EventBus and shows a success dialog.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mockupfor.everything.R;

import org.greenrobot.eventbus.EventBus;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class RatingDialog extends BaseDialog {

    private boolean rated;
    /**
     * Attempt number computed in show; every tracked event string embeds it.
     */
    private int ratingCount;

    public RatingDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    private void showSuccessDialog() {
        // Uses whatever Activity is on top when the delay ends, not this dialog's host, and shows
        // nothing when there is no live Activity.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new RatingSuccessDialog(activity).show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (!rated) {
            // 未评价就关闭时
            StatusManager.getInstance().incrementRatingDialogCancelNum();

            // With a count starting at 0, the first close raises it to 1 and passes this check,
            // adding 2; later closes make it 2 or more, so the value no longer grows.
            if (StatusManager.getInstance().getRatingDialogCancelNum() < 2) {
                StatusManager.getInstance().setCanShowVipRatingTime(StatusManager.getInstance().getCanShowVipRatingTime() + 2);
            }

            VipActivity.launch(getContext());

            EventTracker.track("评星_激励性_第" + ratingCount + "次_关闭");
        }
    }

    public void onNoThanksClicked(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);

        TextView tvTips = findViewById(R.id.tvTips);
        TextView btnNextTime = findViewById(R.id.btnNextTime);
        TextView btnRate = findViewById(R.id.btnRate);

        tvTips.setText(Html.fromHtml(getContext().getString(R.string.rate_us_to_get_free_vip)));

        btnNextTime.setText(Html.fromHtml(getContext().getString(R.string.no_thanks)));

        btnRate.setOnClickListener(this::onRate);
        btnNextTime.setOnClickListener(this::onNoThanksClicked);
    }

    public void onRate(View view) {
        rated = true;

        EventTracker.track("评星_激励性_第" + ratingCount + "次_评价");

        StatusManager.getInstance().setHaveToRate();
        ShareUtils.openInGooglePlay(getHostContext(), getHostContext().getPackageName());

        // rated is already true here, so this dismiss skips the cancel branch.
        dismiss();

        ThreadUtil.runOnMainThreadDelayed(() -> {
            BillingManager.startFreeTrial(3);
            EventTracker.track("评星_激励性_第" + ratingCount + "次_成功解锁");
            EventBus.getDefault().post(new PurchaseEvent(null));
            showSuccessDialog();
        }, 5000L);
    }

    @Override
    public void show() {
        super.show();

        ratingCount = StatusManager.getInstance().getRatingDialogCancelNum() + 1;
        EventTracker.track("评星_激励性_第" + ratingCount + "次_触发");

        StatusManager.getInstance().setShowVipRating(true);
    }
}
