/*
 * Supplies template cards to a RecyclerView. setProjects hands in the list, onCreateViewHolder
 * inflates listitem_template, and each ViewHolder either binds fully or, when payloads arrive,
 * runs a lighter partialBind. Custom templates get edit and delete buttons, while other templates
 * get collect, lock, new-badge, compare-animation and video-preview handling. User actions leave
 * through TemplateCategoryListener. Lock state, preview playback and compare-image use are read
 * from or counted in shared singletons under key and key + subKey. Display events go out once per
 * template id for the life of the adapter.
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

public class TemplateCategoryAdapter extends RecyclerView.Adapter<TemplateCategoryAdapter.ViewHolder> {

    /**
     * Base key for the CompareImageCache and PreviewVideoTracker counts, also passed to
     * onPreviewFinished. The public subKey is appended to it to form a second, finer key and is
     * not assigned inside this class.
     */
    private String key;
    public String subKey;
    private Context context;
    private TemplateCategoryListener listener;

    /**
     * Stays null until setProjects receives a non-empty list, and getItemCount reports 0
     * meanwhile. The caller's list is stored by reference.
     */
    private List<TemplateProject> projects;

    // template ids whose display has already been reported
    private Set<Integer> exposedIds;

    public TemplateCategoryAdapter(Context context, String key,
                                   TemplateCategoryListener listener) {
        this.key = key;
        this.context = context;
        this.listener = listener;
        exposedIds = new TreeSet<>();
    }

    @Override
    public int getItemCount() {
        return projects == null ? 0 : projects.size();
    }

    /**
     * Matches with TemplateProject.equals and returns -1 when the project is not in the list.
     */
    public int indexOfProject(TemplateProject project) {
        return projects.indexOf(project);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(position);
    }

    /**
     * Payloads come from notifyItemChanged calls that pass an object. With none, the card is
     * rebound in full; with any, only partialBind runs.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.partialBind(position, payloads);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_template, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A null or empty list is ignored, so the previous list stays shown. Otherwise every row is
     * redrawn through notifyDataSetChanged.
     */
    public void setProjects(List<TemplateProject> projects) {
        if (projects == null || projects.size() <= 0) return;
        this.projects = projects;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivCompare)
        CompareAnimImageView ivCompare;
        @BindView(R.id.vvPreview)
        public PreviewVideoView vvPreview;
        @BindView(R.id.ivLock)
        ImageView ivLock;
        @BindView(R.id.ivPlaceholder)
        ImageView ivPlaceholder;
        @BindView(R.id.ivCollect)
        ImageView ivCollect;
        @BindView(R.id.tvTest)
        TextView tvTest;
        @BindView(R.id.ivNew)
        ImageView ivNew;
        @BindView(R.id.tvUnlockTime)
        TextView tvUnlockTime;
        @BindView(R.id.ivEdit)
        ImageView ivEdit;
        @BindView(R.id.ivDelete)
        ImageView ivDelete;

        public TemplateProject project;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through TemplateCategoryAdapter$ViewHolder_ViewBinding,
            // so they are set before any bind method runs.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Swaps the lock icon and the countdown text. The tag checks skip views that now carry
         * another template id, which can happen when a delayed callback arrives after the holder
         * was recycled. Passing true also starts a countdown of count 2.
         */
        private void updateLockVisibility(int templateId, boolean countdown) {
            if ((int) ivLock.getTag() == templateId) {
                ivLock.setVisibility(countdown ? View.INVISIBLE : View.VISIBLE);
            }
            if ((int) tvUnlockTime.getTag() == templateId) {
                tvUnlockTime.setVisibility(countdown ? View.VISIBLE : View.INVISIBLE);
            }
            if (countdown)
                countdownUnlockTime(2, templateId);
        }

        // shows the remaining unlock time for a few seconds, refreshing once per second
        private void countdownUnlockTime(int count, int templateId) {
            if (!TemplateProject.inUnlockTime(templateId)) {
                ivLock.setSelected(false);
                updateLockVisibility(templateId, false);
                return;
            }
            if ((int) tvUnlockTime.getTag() == templateId) {
                tvUnlockTime.setText(ClockFormatUtil.formatElapsed(UnlockManager.getInstance().getMockupUnlockEndTime(templateId)));
            }
            if (count > 0) {
                ThreadUtil.runOnMainThreadDelayed(() -> {
                    countdownUnlockTime(count - 1, templateId);
                }, 1000);
            } else {
                updateLockVisibility(templateId, false);
            }
        }

        /**
         * Full bind of one card. The display events are sent once per templateId, and the id is
         * then recorded in exposedIds.
         */
        public void bindItem(int position) {
            TemplateProject project = projects.get(position);
            if (!exposedIds.contains(project.templateId)) {
                EventTracker.sendEvent("模板", "总展示");
                EventTracker.sendEvent("模板", project.categoryName + "_" + project.name + "_展示");
                exposedIds.add(project.templateId);
            }

            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Keeps the card's height and scales its width to the template's aspect ratio. For
            // example, with height 300 and a 600×400 template, width = 300 × 1.5 = 450.
            params.width = (int) (params.height * ((project.width * 1.0f) / project.height));
            itemView.requestFocus();
            itemView.getRootView().setClipToOutline(true);
            // Custom templates tag the lock and unlock-time views with their own id.
            if (project.isCustom) {
                ivLock.setTag(project.templateId);
                tvUnlockTime.setTag(project.templateId);
                tvUnlockTime.setVisibility(View.INVISIBLE);
                ivLock.setVisibility(View.GONE);
                ivCollect.setVisibility(View.GONE);
                ivNew.setVisibility(View.GONE);
                ivEdit.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.VISIBLE);
                ivDelete.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onDelete(project);
                    }
                });
                ivEdit.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onEdit(project);
                    }
                });

                // The editTime signature gives each edit its own Glide cache key, so a changed
                // custom preview is loaded again instead of reused.
                Glide.with(context)
                        .asBitmap().priority(Priority.HIGH).apply(new RequestOptions().signature(new ObjectKey(project.editTime)))
                        .load(project.getCustomPreviewPath())
                        .skipMemoryCache(false)
                        .placeholder(R.drawable.icon_mockup_thumbnail).into(ivPlaceholder);
            } else {
                ivEdit.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                ivCollect.setVisibility(View.VISIBLE);
                ivLock.setSelected(false);
                ivLock.setTag(project.templateId);
                tvUnlockTime.setTag(project.templateId);
                tvUnlockTime.setVisibility(View.INVISIBLE);
                // The lock shows only for pro templates when no VIP is owned. It is marked
                // selected while that template's unlock period is running.
                if (!project.isPro() || BillingManager.hasAnyVip()) {
                    ivLock.setVisibility(View.INVISIBLE);
                } else {
                    ivLock.setVisibility(View.VISIBLE);
                    if (project.inUnlockTime())
                        ivLock.setSelected(true);
                }

                ivCollect.setSelected(project.isCollect);
                // Flips isCollect on the shared project object itself, then lets the listener
                // persist or react to it.
                ivCollect.setOnClickListener(v -> {
                    project.isCollect = !project.isCollect;
                    ivCollect.setSelected(project.isCollect);
                    if (listener != null) listener.onCollectChanged(TemplateCategoryAdapter.this, project);
                });

                if (project.isNewTemplate()) {
                    ivNew.setVisibility(View.VISIBLE);
                } else {
                    ivNew.setVisibility(View.GONE);
                }

                // A selected lock during the unlock period only shows the countdown. Otherwise the
                // tap acts like an item click: the lock is deselected, the new badge is cleared
                // and onItemClick fires.
                ivLock.setOnClickListener(v -> {
                    if (ivLock.isSelected() && project.inUnlockTime()) {
                        updateLockVisibility(project.templateId, true);
                    } else {
                        ivLock.setSelected(false);
                        if (ivNew.getVisibility() == View.VISIBLE) {
                            UnlockManager.getInstance().setTemplateNew(project, false);
                            ivNew.setVisibility(View.GONE);
                        }
                        if (listener != null) listener.onItemClick(TemplateCategoryAdapter.this, project);
                    }
                });

                String assetPath = project.isPreviewInAsset() ? project.getPreviewAssetPath() : project.getPreviewPath();
                // Asset paths load directly. Other paths go through ApiStringHelper.decryptParam
                // and load with headers from ImageLoader.
                if (AssetHelper.isAssetFileUrl(assetPath)) {
                    Glide.with(context)
                            .asBitmap().priority(Priority.HIGH)
                            .load(assetPath)
                            .placeholder(R.drawable.icon_mockup_thumbnail).into(ivPlaceholder);
                } else {
                    String url = ApiStringHelper.decryptParam(assetPath);
                    Glide.with(context)
                            .asBitmap().priority(Priority.HIGH)
                            .load(ImageLoader.createUrlWithHeaders(url))
                            .skipMemoryCache(false)
                            .placeholder(R.drawable.icon_mockup_thumbnail).into(ivPlaceholder);
                }
                // Counts this card as a user of the compare images under both keys. Release
                // decrements only when images were actually loaded, so the counts match the loads
                // that took place.
                ivCompare.setListener(new CompareAnimImageView.CompareListener() {
                    @Override
                    public void onPrepare() {
                        CompareImageCache.getInstance().increment(key);
                        CompareImageCache.getInstance().increment(key + subKey);
                    }

                    @Override
                    public void onRelease() {
                        if (ivCompare.isImagesLoaded()) {
                            CompareImageCache.getInstance().decrement(key);
                            CompareImageCache.getInstance().decrement(key + subKey);
                        }
                    }
                });
                // Drops the compare images from an earlier bind. partialBind is where they are
                // loaded again.
                ivCompare.clearImages();
                vvPreview.setCompletionListener(new PreviewVideoView.CompletionListener() {
                    @Override
                    public void onCompletion() {
                        if (listener != null) listener.onPreviewFinished(key, subKey);
                    }
                });
            }

            tvTest.setVisibility(View.GONE);

            // Tapping the card clears the new badge, both on screen and through UnlockManager,
            // before reporting the click.
            itemView.setOnClickListener(v -> {
                if (ivNew.getVisibility() == View.VISIBLE) {
                    UnlockManager.getInstance().setTemplateNew(project, false);
                    ivNew.setVisibility(View.GONE);
                }
                if (listener != null) listener.onItemClick(TemplateCategoryAdapter.this, project);
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) listener.onItemLongClick(project);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        /**
         * Light refresh driven by payloads. Custom templates are left untouched, and only compare
         * images, video preview, badge, collect and lock state are updated.
         */
        public void partialBind(int position, List<Object> payloads) {
            TemplateProject project = projects.get(position);
            if (project.isCustom) return;
            this.project = project;

            if (project.isPro() && !project.isAnimated) {
                // Compare images load only if none are loaded yet and both CompareImageCache
                // checks pass for key and key + subKey.
                if (!ivCompare.isImagesLoaded() && CompareImageCache.getInstance().hasFewerThanTwoUses(key) &&
                        CompareImageCache.getInstance().hasNoUsers(key + subKey)) {
                    ivCompare.applyTemplate(project);
                    ivCompare.bindTemplate(project);
                }
            }
            // The video part runs only when the first payload is an Integer. That value is stored
            // as homePlayingGroupIndex and the adapter position as homePlayingTemplateIndex.
            if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof Integer) {
                Integer payload = (Integer) payloads.get(0);

                if (project.isAnimated) {
                    // Starts a preview only when this view is idle and PreviewVideoTracker allows
                    // playback under both keys. The view then becomes lastVideoView.
                    if (!vvPreview.isPlaying() && PreviewVideoTracker.getInstance().canPlay(key) && PreviewVideoTracker.getInstance().canPlay(key + subKey)) {
                        PreviewVideoTracker.homePlayingGroupIndex = payload;
                        PreviewVideoTracker.homePlayingTemplateIndex = position;

                        PreviewVideoTracker.getInstance().lastVideoView = vvPreview;
                        vvPreview.setPreviewProject(project, key, subKey);
                    }
                } else {
                    vvPreview.setVisibility(View.INVISIBLE);
                }
            }
            if (project.isNewTemplate()) {
                ivNew.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
            }
            ivCollect.setSelected(project.isCollect);

            // Re-runs the same lock rules as bindItem, with the tags refreshed so that pending
            // countdown callbacks match the current template.
            ivLock.setSelected(false);
            ivLock.setTag(project.templateId);
            tvUnlockTime.setTag(project.templateId);
            if (project.isPro() && !BillingManager.hasAnyVip()) {
                ivLock.setVisibility(View.VISIBLE);
                if (project.inUnlockTime())
                    ivLock.setSelected(true);
            } else {
                ivLock.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Receives card actions. Every call site checks that the listener is not null, so the adapter
     * works without one.
     */
    public interface TemplateCategoryListener {
        void onItemClick(TemplateCategoryAdapter adapter, TemplateProject project);

        void onCollectChanged(TemplateCategoryAdapter adapter, TemplateProject project);

        void onPreviewFinished(String key, String subKey);

        void onItemLongClick(TemplateProject project);

        void onDelete(TemplateProject project);

        void onEdit(TemplateProject project);
    }

}
