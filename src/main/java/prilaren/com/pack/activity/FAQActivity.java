/*
 * Shows a FAQ screen with two collapsible sections. initViews sets the title font, wires the back
 * button and two tabs, and then starts loading restore tips from the bundled
 * config/restore_tips.json. For each tab, the fold icon's selected state serves as the expanded
 * flag, and it drives the visibility of that section's text.
 */
package prilaren.com.pack.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.RestoreTip;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.ActivityFaqBinding;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.utils.FontCache;

public class FAQActivity extends BaseActivity {

    private ActivityFaqBinding faqBinding;

    /**
     * Builds the restore text as each tip's title plus one newline, then its content plus a blank
     * line, in list order; an empty list yields empty text. Posting to tvRestore keeps setText on
     * the UI thread whichever thread delivers the result.
     */
    private void loadRestoreTips() {
        ConfigManager.loadEntity("config/restore_tips.json", new TypeReference<List<RestoreTip>>(){}, new ResultCallback<List<RestoreTip>>() {
            @Override
            public void onResult(List<RestoreTip> result) {
                StringBuilder restoreTips = new StringBuilder();
                for (RestoreTip item : result){
                    String title = item.getLcTitle() + "\n";
                    String content = item.getLcContent() + "\n\n";
                    restoreTips.append(title);
                    restoreTips.append(content);
                }
                faqBinding.tvRestore.post(() -> faqBinding.tvRestore.setText(restoreTips.toString()));
            }
        });
    }

    private void initViews() {
        faqBinding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
        faqBinding.ivBack.setOnClickListener(v -> finish());
        faqBinding.tabRestore.setOnClickListener(v -> {
            // Toggles the icon first, so a selected icon means the section is now expanded; the
            // event is logged only on expanding, not on collapsing.
            faqBinding.ivRestoreFold.setSelected(!faqBinding.ivRestoreFold.isSelected());
            if (faqBinding.ivRestoreFold.isSelected()) {
                EventTracker.logEvent("设置_FAQ_展开恢复购买");
            }
            faqBinding.tvRestore.setVisibility(faqBinding.ivRestoreFold.isSelected() ? View.VISIBLE : View.GONE);
        });

        faqBinding.tabUse.setOnClickListener(v -> {
            faqBinding.ivUseFold.setSelected(!faqBinding.ivUseFold.isSelected());
            if (faqBinding.ivUseFold.isSelected()) {
                EventTracker.logEvent("设置_FAQ_展开商用说明");
            }
            faqBinding.tvUse.setVisibility(faqBinding.ivUseFold.isSelected() ? View.VISIBLE : View.GONE);
        });
        loadRestoreTips();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        faqBinding = ActivityFaqBinding.inflate(getLayoutInflater());
        setContentView(faqBinding.getRoot());

        initViews();
    }
}
