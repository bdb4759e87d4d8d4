/*
 * Toast-like dialog that shows up to two icons and a message in a row, and hides itself 1500 ms
 * after the latest showWithIcons call. Repeated calls while it is visible only push hideAtMillis
 * forward and replace the content. scheduleDismiss keeps re-posting itself on the main thread
 * until that deadline has passed. Content passed before onCreate is kept in fields and applied by
 * onCreate's updateViews call, which also spaces the visible children with itemMargin.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mockupfor.everything.R;

import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class RepeatToastDialog extends BaseDialog {
    private int firstIconRes;
    private String message;
    private int secondIconRes;

    /**
     * Absolute wall-clock deadline in milliseconds. It is volatile, so the main-thread check sees
     * the latest value a caller wrote.
     */
    private volatile long hideAtMillis;

    public RepeatToastDialog(Context context) {
        super(context, R.style.CommonDialog);
        if (getWindow() != null) {
            Window window = getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // FLAG_NOT_TOUCH_MODAL passes touches outside this window on to the windows behind it,
            // so the toast does not block the screen.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    /**
     * The content is always stored, but the views are updated only once rootView is bound;
     * otherwise onCreate applies it.
     */
    private void applyContent(int firstIconRes,
                              String message,
                              int secondIconRes) {
        this.firstIconRes = firstIconRes;
        this.message = message;
        this.secondIconRes = secondIconRes;
        if (rootView != null) {
            updateViews();
        }
    }

    private void setItemMargins(View v, int left, int right) {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        layoutParams.setMargins(left, 0, right, 0);
        v.requestLayout();
    }

    /**
     * 6 dp converted to pixels once per instance. It is used as the left margin of every visible
     * item after the first.
     */
    private int itemMargin = ScreenUtils.dpToPx(6.0F);

    // Dismisses once the deadline has passed; re-schedules while the deadline keeps being pushed back.
    private void scheduleDismiss(long delayMillis) {
        // Example: shown at t=0 with a deadline of 1500, then called again at t=1000, which moves
        // the deadline to 2500. The check at 1500 sees 1000 ms left and re-posts for that delay,
        // and the check at 2500 dismisses.
        ThreadUtil.runOnMainThreadDelayed(() -> {
            long now = System.currentTimeMillis();
            if (now < hideAtMillis) {
                scheduleDismiss(hideAtMillis - now);
                return;
            }
            if (isShowing()) {
                // super.dismiss bypasses this class's dismiss, so hideAtMillis is left unchanged.
                super.dismiss();
            }
        }, delayMillis);
    }

    private void updateViews() {
        // -1 means "no icon" for both icon slots; showMessage passes -1 for both.
        if (firstIconRes == -1) {
            ivImage1.setVisibility(View.GONE);
        } else {
            ivImage1.setImageResource(firstIconRes);
            ivImage1.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(message)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(message);
            tvContent.setVisibility(View.VISIBLE);
        }
        if (secondIconRes == -1) {
            ivImage2.setVisibility(View.GONE);
        } else {
            ivImage2.setImageResource(secondIconRes);
            ivImage2.setVisibility(View.VISIBLE);
        }
        // Only visible children count. The first gets no margin and each later one gets itemMargin
        // on the left. Icon, text and icon give 0, 6 dp and 6 dp, while text alone gets 0.
        boolean isFirst = true;
        for (int i = 0; i < rootView.getChildCount(); i++) {
            if (rootView.getChildAt(i).getVisibility() == View.VISIBLE) {
                if (isFirst) {
                    setItemMargins(rootView.getChildAt(i), 0, 0);
                    isFirst = false;
                } else {
                    setItemMargins(rootView.getChildAt(i), itemMargin, 0);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Zeroing the deadline makes the next pending check stop instead of re-posting, because it
        // then finds the dialog no longer showing.
        hideAtMillis = 0;
        super.dismiss();
    }

    public void showWithIcons(int firstIconRes,
                              String message,
                              int secondIconRes) {
        // With nothing to show, the call hides any visible toast instead of displaying an empty
        // box.
        if (firstIconRes == -1 && secondIconRes == -1 && TextUtils.isEmpty(message)) {
            dismiss();
            return;
        }
        // The deadline is pushed back on every call, even while the toast is already showing.
        hideAtMillis = System.currentTimeMillis() + 1500L;
        // Only a call that opens the dialog starts the dismiss loop. Later calls rely on the
        // running loop to pick up the new deadline.
        if (!isShowing()) {
            super.show();
            scheduleDismiss(1500L);
        }
        // Applied after super.show. On the first display, onCreate has just run updateViews with
        // the previous field values, and this call replaces them.
        applyContent(firstIconRes, message, secondIconRes);
    }

    public void showMessage(String message) {
        showWithIcons(-1, message, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_repeat_toast);
        ButterKnife.bind(this);
        updateViews();
    }

    @BindView(R.id.ivImage1)
    ImageView ivImage1;
    @BindView(R.id.ivImage2)
    ImageView ivImage2;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    public interface MessageListener {
        void onMessage(String msg);
    }
}
