/*
 * Shows a vertical list of logo groups and passes the user's picks to a LogoListener. The
 * constructor inflates the layout, wires the adapter's click callbacks and starts loading groups
 * from ConfigManager. Results arrive on a callback and are posted to the main thread before they
 * reach the adapter. A tapped logo is passed on as a selection, while a null item or a group tap
 * counts as a reset. The listener can be set after construction, because each click reads it at
 * that moment.
 */
package prilaren.com.pack.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.adapter.logo.LogoFragmentAdapter;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.ViewTemplateCutoutBinding;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class LogoTemplateView extends FrameLayout {

    public interface LogoListener {
        void onReset();
        void onLogoSelected(Logo logo);
    }

    private LogoFragmentAdapter adapter;
    private LogoListener listener;
    ViewTemplateCutoutBinding binding;
    /**
     * Must be an Activity: the load callback casts it so it can check whether the activity is
     * finishing before touching the adapter.
     */
    private final Context context;

    public LogoTemplateView(@NonNull Context context) {
        super(context);
        binding = ViewTemplateCutoutBinding.inflate(LayoutInflater.from(context), this, true);

        this.context = context;
        setupRecycler();
        loadLogos();
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new LogoFragmentAdapter(getContext());
        binding.recyclerView.setAdapter(adapter);

        adapter.setLogoClickListener(new ItemActionListener<Logo>() {
            @Override
            public void onItemClick(Logo item) {
                if (listener != null) {
                    // A null item is treated as the reset choice rather than as a logo.
                    if (item == null) {
                        listener.onReset();
                    } else {
                        listener.onLogoSelected(item);
                    }
                }
            }

            @Override
            public void onItemAction(Logo item) {}
        });

        adapter.setOnGroupClickListener(new LogoFragmentAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(LogoGroup logoGroup) {
                if (listener != null) {
                    listener.onReset();
                }
            }
        });

        adapter.setShowNew(true);
        adapter.setLogoItemSize(ScreenUtils.dpToPx(150));
    }

    private void loadLogos() {
        // Loading is asynchronous, so the list stays empty until the callback runs; a null result
        // leaves the list unchanged.
        ConfigManager.getInstance().loadLogoGroupsByType(4, data -> {
            ThreadUtil.runOnMainThread(() -> {
                if (context == null) {
                    return;
                }

                Activity activity = (Activity) context;
                // Skips the update if the activity is closing by the time the result arrives, so
                // the views of a screen that is going away are not touched.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (data != null && adapter != null) {
                    adapter.setGroups(data);
                }
            });
        });
    }

    public void setListener(LogoListener listener) {
        this.listener = listener;
    }
}
