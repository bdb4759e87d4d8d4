/*
 * Feeds a RecyclerView of template preview tiles from a list of TemplateProject items, sizing each
 * tile to a fixed width and the template's aspect ratio. A full bind loads the still preview with
 * Glide, sets the lock, new and favourite badges, records display analytics and routes clicks to
 * an OnTemplateActionListener. Binds that carry payloads only start or release the comparison
 * animation and start the video preview. They coordinate per sourceId through the shared
 * CompareImageCache and PreviewVideoTracker singletons. Binding reads the list, item width and
 * cache key prefix set through the setters, so those should be set before rows bind.
 */
package prilaren.com.pack.adapter.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mockupfor.everything.R;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.CompareImageCache;
import prilaren.com.pack.data.PreviewVideoTracker;
import prilaren.com.pack.helper.glide.ImageLoader;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.ClockFormatUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.view.PreviewVideoView;
import prilaren.com.pack.view.compare.CompareAnimImageView;

public class TemplateProjectAdapter extends RecyclerView.Adapter<TemplateProjectAdapter.ViewHolder> {
    private Context context;

    private List<TemplateProject> projects;
    private OnTemplateActionListener listener;
    private int itemWidth;
    /**
     * Prefix for the keys under which comparison views are stored in CompareImageCache; the key is
     * this prefix followed by the adapter position, e.g. prefix "grp" at position 3 gives "grp3",
     * and the same key is used to put and to remove the view.
     */
    private String cacheKeyPrefix;
    private String sourceId;
    /**
     * Template ids that have already sent their first-display event in this adapter instance, so
     * each template reports it once however often its row is rebound.
     */
    private Set<Integer> reportedIds;

    public TemplateProjectAdapter(Context context, String sourceId, OnTemplateActionListener listener) {
        this.sourceId = sourceId;
        this.context = context;
        this.listener = listener;
        reportedIds = new TreeSet<>();
    }

    @Override
    public int getItemCount() {
        return projects == null ? 0 : projects.size();
    }

    public int indexOfProject(TemplateProject project) {
        // Relies on TemplateProject.equals and returns -1 when the project is not in the current
        // list.
        return projects.indexOf(project);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, so the badges, preview image and listeners
        // are all set up again.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        TemplateProject project = projects.get(position);
        // Custom projects never get the comparison animation or the video preview, so payload
        // updates have nothing to do for them.
        if (project.isCustom) {
            return;
        }
        // A Boolean in payloads[0] signals a visibility change: true means the row became visible,
        // false means it left view.
        if (payloads.get(0) instanceof Boolean) {
            boolean visibleChanged = (boolean) payloads.get(0);
            if (visibleChanged) {
                // The comparison animation starts only for non-animated pro templates whose images
                // are not already loaded, and only while CompareImageCache reports fewer than two
                // uses for this sourceId, which caps how many run at once.
                if (!project.isAnimated && project.isPro() && !holder.ivCompare.isImagesLoaded() && CompareImageCache.getInstance().hasFewerThanTwoUses(sourceId)) {
                    holder.ivCompare.setAttached(true);
                    holder.ivCompare.applyTemplate(project);
                    holder.ivCompare.bindTemplate(project);
                }
            } else {
                // Only a view that actually loaded images was counted by onPrepare, so only that
                // case releases its slot and drops the cached view under the same
                // prefix-plus-position key.
                if (holder.ivCompare.isImagesLoaded()) {
                    CompareImageCache.getInstance().decrement(sourceId);
                    CompareImageCache.getInstance().removeView(cacheKeyPrefix + position);
                }
            }
        }

        // When payloads[1] is an Integer, it is the group position TemplateKindsAdapter passes. It
        // is stored together with this position so the tracker knows which preview is playing.
        if (payloads.size() > 1 && payloads.get(1) instanceof Integer) {
            int currentFirstVisible = (int) payloads.get(1);
            if (project.isAnimated) {
                // A video starts only if this view is not already playing and the tracker allows
                // playback for this sourceId. The group and template indices and the view are then
                // stored as globals, so other code can find and stop the current preview.
                if (!holder.vvPreview.isPlaying() && PreviewVideoTracker.getInstance().canPlay(sourceId)) {
                    holder.vvPreview.setPreviewProject(project, sourceId, cacheKeyPrefix);
                    PreviewVideoTracker.playingGroupIndex = currentFirstVisible;
                    PreviewVideoTracker.playingTemplateIndex = position;

                    PreviewVideoTracker.getInstance().currentVideoView = holder.vvPreview;
                }
            } else {
                // Non-animated templates have no video, so the view is hidden but still takes up
                // space.
                holder.vvPreview.setVisibility(View.INVISIBLE);
            }
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_template_search, parent, false);
        return new ViewHolder(itemView);
    }

    public void setCacheKeyPrefix(String cacheKeyPrefix) {
        this.cacheKeyPrefix = cacheKeyPrefix;
    }

    public void setProjects(List<TemplateProject> projects) {
        // A null or empty list is ignored, so the previous list and its rows stay on screen.
        if (projects != null && projects.size() > 0) {
            this.projects = projects;
            notifyDataSetChanged();
        }
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivCompare)
        CompareAnimImageView ivCompare;
        @BindView(R.id.vvPreview)
        public PreviewVideoView vvPreview;
        @BindView(R.id.ivLock)
        ImageView ivLock;
        @BindView(R.id.ivCollect)
        ImageView ivCollect;
        @BindView(R.id.ivPlaceholder)
        ImageView ivPlaceholder;
        @BindView(R.id.tvTest)
        TextView tvTest;
        @BindView(R.id.ivNew)
        ImageView ivNew;
        @BindView(R.id.tvUnlockTime)
        TextView tvUnlockTime;

        /**
         * The project last bound to this holder, overwritten on every bindData call.
         */
        public TemplateProject project;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Full bind: reads the project at this position and rebuilds every visible part of the
         * row; listeners capture this project and position, so they stay correct after the holder
         * is recycled and rebound.
         */
        public void bindData(int position) {
            TemplateProject project = projects.get(position);
            this.project = project;

            // With mode 1 the first display sends a per-template event; with mode 0 it sends a
            // single generic total event. Either way the id is then recorded so that event is not
            // sent again.
            if (!reportedIds.contains(project.templateId)) {
                if (mode == 1) {
                    EventTracker.trackEvent("模板", project.categoryName + "_" + project.name + "_展示" + "_全部展示页");
                } else {
                    EventTracker.trackEvent("模板", "总展示");
                }
                reportedIds.add(project.templateId);
            }
            // In mode 0 a per-template display event is sent on every bind, not only the first.
            if (mode == 0) {
                EventTracker.trackEvent("模板", project.categoryName + "_" + project.name + "_展示");
            }

            itemView.getRootView().setClipToOutline(true);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            // Height keeps the template's aspect ratio, e.g. itemWidth 300 with a 1080x1920
            // template gives 300 × 1.777… = 533.33, truncated to 533.
            layoutParams.height = (int) (itemWidth * (project.height * 1.0f / project.width));
            itemView.requestFocus();


            if (project.isCustom) {
                // Tags hold the template id so the delayed countdown callbacks can tell whether
                // these views still show the same template after recycling.
                ivLock.setTag(project.templateId);
                tvUnlockTime.setTag(project.templateId);
                tvUnlockTime.setVisibility(View.INVISIBLE);
                ivLock.setVisibility(View.GONE);
                ivCollect.setVisibility(View.GONE);
                ivNew.setVisibility(View.GONE);
            } else {
                ivLock.setSelected(false);
                ivLock.setTag(project.templateId);
                tvUnlockTime.setTag(project.templateId);
                tvUnlockTime.setVisibility(View.INVISIBLE);
                ivCollect.setVisibility(View.VISIBLE);

                // The lock shows only for pro templates when the user is not VIP; selected marks a
                // template that is currently inside its unlock window.
                if (project.isPro() && !BillingManager.isVip()) {
                    ivLock.setVisibility(View.VISIBLE);
                    if (project.inUnlockTime()) {
                        ivLock.setSelected(true);
                    }
                } else {
                    ivLock.setVisibility(View.INVISIBLE);
                }

                if (project.isNewTemplate()) {
                    ivNew.setVisibility(View.VISIBLE);
                } else {
                    ivNew.setVisibility(View.GONE);
                }

                ivCollect.setSelected(project.isCollect);
                // The favourite flag is flipped on the project itself before the listener is told,
                // so the model and the badge stay in step.
                ivCollect.setOnClickListener(v -> {
                    project.isCollect = !project.isCollect;
                    ivCollect.setSelected(project.isCollect);
                    if (listener != null)
                        listener.onCollectToggled(TemplateProjectAdapter.this, project);
                });
            }

            String previewPath = null;
            if (project.isCustom) {
                previewPath = project.getCustomPreviewPath();
            } else {
                previewPath = project.isPreviewInAsset() ? project.getPreviewAssetPath() : project.getPreviewPath();
            }

            // Asset previews load straight from the asset URL; custom previews and remote previews
            // use the two branches below.
            if (!project.isCustom && AssetHelper.isAssetFileUrl(previewPath)) {
                Glide.with(context)
                        .asBitmap()
                        .priority(Priority.HIGH)
                        .load(previewPath)
                        .placeholder(R.drawable.icon_mockup_thumbnail)
                        .into(ivPlaceholder);
            } else {
                if (project.isCustom) {
                    Glide.with(context).asBitmap()
                            .priority(Priority.HIGH)
                            .apply(new RequestOptions().signature(new ObjectKey(project.editTime)))
                            .load(previewPath)
                            .skipMemoryCache(false)
                            .placeholder(R.drawable.icon_mockup_thumbnail)
                            .into(ivPlaceholder);
                } else {
                    // Remote preview paths go through ApiStringHelper.decryptParam, then load
                    // through a URL built by ImageLoader with headers attached.
                    previewPath = ApiStringHelper.decryptParam(previewPath);

                    Glide.with(context).asBitmap()
                            .priority(Priority.HIGH)
                            .load(ImageLoader.createUrlWithHeaders(previewPath))
                            .skipMemoryCache(false)
                            .placeholder(R.drawable.icon_mockup_thumbnail)
                            .into(ivPlaceholder);
                }
            }

            if (!project.isCustom) {
                // onPrepare counts this view against the sourceId limit checked in the payload
                // bind and stores it under the prefix-plus-position key removed when the row
                // leaves view.
                ivCompare.setListener(new CompareAnimImageView.CompareListener() {
                    @Override
                    public void onPrepare() {
                        CompareImageCache.getInstance().increment(sourceId);
                        CompareImageCache.getInstance().putView(cacheKeyPrefix + position, ivCompare);
                    }

                    @Override
                    public void onRelease() {
                    }
                });

                // Dropping the images left from the previous project lets isImagesLoaded() report
                // false, so the payload bind can start the animation again.
                ivCompare.clearImages();

                vvPreview.setCompletionListener(() -> {
                    if (listener != null) {
                        listener.onPreviewFinished(sourceId, cacheKeyPrefix);
                    }
                });
            }

            tvTest.setVisibility(View.GONE);

            itemView.setOnClickListener(v -> {
                // Opening a template that shows the new badge clears its new flag in UnlockManager
                // and hides the badge.
                if (ivNew.getVisibility() == View.VISIBLE) {
                    UnlockManager.getInstance().setTemplateNew(project, false);
                    ivNew.setVisibility(View.GONE);
                }
                if (listener != null)
                    listener.onItemSelected(TemplateProjectAdapter.this, project);
            });

            ivLock.setOnClickListener(v -> {
                // A selected lock on a template still inside its unlock window shows the remaining
                // time instead of opening the template; otherwise it acts like a click on the row.
                if (ivLock.isSelected() && project.inUnlockTime()) {
                    updateLockState(project.templateId, true);
                } else {
                    ivLock.setSelected(false);

                    if (ivNew.getVisibility() == View.VISIBLE) {
                        UnlockManager.getInstance().setTemplateNew(project, false);
                        ivNew.setVisibility(View.GONE);
                    }

                    if (listener != null)
                        listener.onItemSelected(TemplateProjectAdapter.this, project);
                }
            });
        }

        /**
         * Swaps the lock icon and the countdown text for the given template, but only on views
         * whose tag still matches it. When showing the countdown, it also starts the timed refresh
         * that switches back.
         */
        private void updateLockState(int templateId, boolean selected) {
            if ((int) ivLock.getTag() == templateId) {
                ivLock.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
            }

            if ((int) tvUnlockTime.getTag() == templateId) {
                tvUnlockTime.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }

            if (selected) {
                refreshUnlockCountdown(2, templateId);
            }
        }

        /**
         * Shows the remaining unlock time for count + 1 ticks one second apart, then restores the
         * lock. Example: a call with 2 sets the text, schedules 1 after 1000 ms, then 0 after
         * another 1000 ms; 0 sets the text again and calls updateLockState with false, which shows
         * the lock and hides the text. If the window has ended at any tick, the lock is deselected
         * and restored at once.
         */
        private void refreshUnlockCountdown(int count, int templateId) {
            if (!TemplateProject.inUnlockTime(templateId)) {
                ivLock.setSelected(false);
                updateLockState(templateId, false);
                return;
            }

            if ((int) tvUnlockTime.getTag() == templateId) {
                tvUnlockTime.setText(ClockFormatUtil.formatElapsed(UnlockManager.getInstance().getMockupUnlockEndTime(templateId)));
            }

            if (count > 0) {
                ThreadUtil.runOnMainThreadDelayed(() -> refreshUnlockCountdown(count - 1, templateId), 1000L);
            } else {
                updateLockState(templateId, false);
            }
        }
    }

    /**
     * Callbacks for opening a template, toggling its favourite state and finishing a video
     * preview. Each is invoked only when a listener was supplied.
     */
    public interface OnTemplateActionListener {
        void onItemSelected(TemplateProjectAdapter adapter, TemplateProject project);

        void onCollectToggled(TemplateProjectAdapter adapter, TemplateProject project);

        void onPreviewFinished(String sourceId, String cacheKeyPrefix);
    }

    // 0 正常  1 全部展示页
    public int mode;

    /**
     * Same as the three-argument constructor, which leaves mode at 0, but also sets the analytics
     * mode read in bindData.
     */
    public TemplateProjectAdapter(Context context, String sourceId, OnTemplateActionListener listener, int mode) {
        this.sourceId = sourceId;
        this.context = context;
        this.listener = listener;

        reportedIds = new TreeSet<>();

        this.mode = mode;
    }
}
