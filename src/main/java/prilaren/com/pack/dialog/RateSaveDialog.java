/*
 * Rating prompt with a rate button and a later button. show logs a trigger event and marks the
 * prompt as shown in StatusManager. Rating records that the user rated, opens the app's store page
 * through ShareUtils and closes the dialog. Any close without rating logs a close event.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.mockupfor.everything.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.ShareUtils;

public class RateSaveDialog extends BaseDialog {

    /**
     * Set only by onRate, before its dismiss, so dismiss can tell a rating from a plain close.
     */
    private boolean rated;

    public RateSaveDialog(Context context) {
        super(context, R.style.Dialog);
    }

    private void bindViews() {
        TextView tvTips = findViewById(R.id.tvTips);
        TextView btnNextTime = findViewById(R.id.btnNextTime);
        TextView btnRate = findViewById(R.id.btnRate);

        tvTips.setText(Html.fromHtml(getContext().getString(R.string.your_rating_and_feedback)));

        btnNextTime.setText(Html.fromHtml(getContext().getString(R.string.later)));

        btnRate.setOnClickListener(this::onRate);
        btnNextTime.setOnClickListener(this::onNextTime);
    }

    @Override
    public void dismiss() {
        // The close event is logged after the base call, so it is recorded even when the base
        // class skipped the dismiss.
        super.dismiss();

        if (!rated) {
            EventTracker.track("评星_非激励性_关闭");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_save);

        bindViews();
    }

    public void onNextTime(View view) {
        dismiss();
    }

    public void onRate(View view) {
        rated = true;

        StatusManager.getInstance().setHaveToRate();
        ShareUtils.openInGooglePlay(getHostContext(), getHostContext().getPackageName());

        EventTracker.track("评星_非激励性_评价");

        dismiss();
    }

    @Override
    public void show() {
        super.show();

        EventTracker.track("评星_非激励性_触发");
        StatusManager.getInstance().setShowRatingDialog(true);
    }
}
