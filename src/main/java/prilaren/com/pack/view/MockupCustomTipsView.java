/*
 * Tips bar that inflates a title, a subtitle and a button into itself. Tapping the button logs an
 * event named by the action target, when one is set, and then opens a guide dialog.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.LayoutTipsCustomMockupBinding;
import prilaren.com.pack.dialog.GuideDialog;

public class MockupCustomTipsView extends RelativeLayout {

    private LayoutTipsCustomMockupBinding binding;
    private String actionTarget;

    public MockupCustomTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    private void setupViews() {
        // Inflating with attach set to true adds the layout's views to this RelativeLayout
        // directly.
        binding = LayoutTipsCustomMockupBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.btnTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionTarget != null) EventTracker.track(actionTarget);
                new GuideDialog(getContext()).show();
            }
        });
    }

    /**
     * Takes a string resource id; the binding check skips the update if inflation has not run.
     */
    public void setTitle(int res) {
        if (binding != null) {
            binding.tvTitle.setText(res);
        }
    }

    public void setActionTarget(String target) {
        actionTarget = target;
    }

    public void setSubtitle(int res) {
        if (binding != null) {
            binding.tvSubtitle.setText(res);
        }
    }
}
