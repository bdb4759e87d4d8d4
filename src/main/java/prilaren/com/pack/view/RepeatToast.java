/*
 * Shows a short message strip made of an optional left icon, text and an optional right icon, and
 * hides it 1500 ms after the most recent show call. Each show moves dismissTime forward; only the
 * show that makes the strip visible schedules a check, and that check reschedules itself until
 * dismissTime has passed. An icon resource id of -1 means that icon is hidden, and dismiss can end
 * the display early at any time.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ScreenUtils;

// 每次show都会延长显示时间
public class RepeatToast extends LinearLayout {

    /**
     * Padding in dp, converted to pixels in initViews and applied to all four sides.
     */
    private int padding = 23; //dp
    private int textColor = Color.parseColor("#5cd3b6");
    /**
     * True from the show that reveals the strip until dismiss; it decides whether a show has to
     * schedule a new check.
     */
    private boolean visible;
    /**
     * Wall-clock time in ms after which the strip hides; dismiss sets it to 0.
     */
    private volatile long dismissTime;
    private TextView messageView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private Context context;

    public RepeatToast(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initViews();
    }

    private void initViews() {
        int paddingPx = ScreenUtils.dpToPx(padding);
        setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        visible = false;
        setGravity(Gravity.CENTER);
        setBackground(context.getDrawable(R.drawable.shape_rectangle_white_10));

        setVisibility(INVISIBLE);
        // This single call creates the left icon, text and right icon in that order, which fixes
        // their order in the horizontal layout; later calls only update them.
        applyContent(-1, null, -1);
    }

    private void scheduleDismiss(long delay) {
        ThreadUtil.runOnMainThreadDelayed(() -> {
            long time = System.currentTimeMillis();
            // Shown at t=0 (dismissTime 1500) and again at t=1000 (dismissTime 2500), the check at
            // 1500 finds the deadline still ahead, waits the remaining 1000 ms and dismisses at
            // 2500.
            if (time < dismissTime) {
                scheduleDismiss(dismissTime - time);
            } else {
                // If dismiss was already called, dismissTime is 0 and visible is false, so the
                // pending check just ends.
                if (!visible) {
                    return;
                }
                dismiss();
            }
        }, delay);
    }

    private void setMessage(String text) {
        if (messageView == null) {
            messageView = new TextView(context);
            messageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            messageView.setGravity(Gravity.CENTER);

            addView(messageView);
        }
        messageView.setTextColor(textColor);
        // Null or empty text hides the text view without clearing its previous text.
        if (TextUtils.isEmpty(text)) {
            messageView.setVisibility(GONE);
        } else {
            messageView.setText(text);
            messageView.setVisibility(VISIBLE);
        }
    }

    private void setLeftIcon(int resId){
        if (leftIcon == null) {
            leftIcon = new ImageView(context);
            leftIcon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            addView(leftIcon);
        }
        // -1 marks "no icon"; any other value is loaded as a drawable resource.
        if (resId == -1) {
            leftIcon.setVisibility(GONE);
        } else {
            leftIcon.setImageResource(resId);
            leftIcon.setVisibility(VISIBLE);
        }
    }

    private void setRightIcon(int resId){
        if (rightIcon == null) {
            rightIcon = new ImageView(context);
            rightIcon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            addView(rightIcon);
        }
        if(resId == -1){
            rightIcon.setVisibility(GONE);
        }else{
            rightIcon.setImageResource(resId);
            rightIcon.setVisibility(VISIBLE);
        }
    }

    private void applyContent(int leftIconResId, String text, int rightIconResId) {

        setLeftIcon(leftIconResId);
        setMessage(text);
        setRightIcon(rightIconResId);

        // The 6 dp gap between an icon and the text is kept only when both are shown, so a lone
        // icon or lone text gets no margin and stays centred; the casts rely on the setters just
        // called having created both icons.
        if(leftIconResId == -1 || text == null || text.length() == 0){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftIcon.getLayoutParams();
            layoutParams.rightMargin = ScreenUtils.dpToPx(0);
            leftIcon.setLayoutParams(layoutParams);
        }else{
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftIcon.getLayoutParams();
            layoutParams.rightMargin = ScreenUtils.dpToPx(6);
            leftIcon.setLayoutParams(layoutParams);
        }

        if(rightIconResId == -1 || text == null || text.length() == 0){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightIcon.getLayoutParams();
            layoutParams.leftMargin = ScreenUtils.dpToPx(0);
            rightIcon.setLayoutParams(layoutParams);
        }else{
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightIcon.getLayoutParams();
            layoutParams.leftMargin = ScreenUtils.dpToPx(6);
            rightIcon.setLayoutParams(layoutParams);
        }
    }

    public void dismiss() {
        dismissTime = 0;
        visible = false;
        setVisibility(INVISIBLE);
    }
    
    public void show(int iconResId, String text) {
        showContent(iconResId, text, -1);
    }

    public void showContent(int iconResId, String text, int rightIcon) {
        // When there is nothing to show, or the text is an empty string, the strip is dismissed
        // instead, so an icon with "" as text hides it as well.
        if ((iconResId == -1 && rightIcon == -1 && text == null) || (text != null && text.length() == 0)) {
            dismiss();
            return;
        }
        applyContent(iconResId, text, rightIcon);

        long duration = 1500; //ms
        // Every call extends the deadline to 1500 ms from now, even while the strip is already
        // visible.
        dismissTime = System.currentTimeMillis() + duration;
        // Only the call that reveals the strip schedules a check; later calls rely on that check
        // rescheduling itself.
        if (!visible) {
            visible = true;
            setVisibility(VISIBLE);
            scheduleDismiss(duration);
        }
    }

    public void showText(String text) {
        showContent(-1, text, -1);
    }
}
