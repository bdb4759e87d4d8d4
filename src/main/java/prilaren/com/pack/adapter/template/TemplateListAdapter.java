/*
 * Shows template projects as thumbnail cards in a RecyclerView, marking each one's lock, download
 * and selection state, and tracks a single selected project. setTemplates supplies the list, and
 * setTemplates must be called before selectProject or reselectLast, since both read the list
 * directly. A click selects a card, tells the SelectionListener and, for a failed template, starts
 * its download. Download callbacks are moved to the main thread, update the project's state and
 * refresh the row with a payload so only bindPartial runs. The selection fields are shared by the
 * click handler, selectItem and the download callback, which falls back to lastSelectedProject
 * when a download fails.
 */
package prilaren.com.pack.adapter.template;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.helper.preview.BitmapCache;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

public class TemplateListAdapter extends RecyclerView.Adapter<TemplateListAdapter.ViewHolder> {

    private List<TemplateProject> templates;
    private Context context;
    /**
     * Starts at 0 while selectedProject is still null, so the first click refreshes row 0 as the
     * "previous" row.
     */
    private int selectedPosition;
    private TemplateProject selectedProject;
    /**
     * Previous selection, recorded only when it had finished downloading or was null; reselectLast
     * restores it after a failed download.
     */
    private TemplateProject lastSelectedProject;
    private SelectionListener listener;

    /**
     * Inner, non-static class so bindings can read the adapter's list, selection fields and
     * listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivLock)
        ImageView  ivLock;
        @BindView(R.id.ivShow)
        ImageView  ivShow;
        @BindView(R.id.ivBack)
        ImageView  ivBack;
        @BindView(R.id.ivDownload)
        ImageView ivDownload;     //下载图标
        @BindView(R.id.ivLoading)
        ImageView ivLoading;    //下载中状态
        @BindView(R.id.tvTest)
        TextView tvTest;
        @BindView(R.id.tvNew)
        TextView tvNew;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.tvUnlockTime)
        TextView tvUnlockTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The cached foreground bitmap is shown only if present and not recycled; otherwise the
         * view is hidden so a recycled row shows no stale image.
         */
        private void bindPreview(TemplateProject tp) {
            if(tp == null) {
                return;
            }

            Bitmap bitmap = BitmapCache.getInstance().getBitmap(tp.templateId);
            if (bitmap != null && !bitmap.isRecycled()) {
                ivShow.setImageBitmap(bitmap);
                ivShow.setVisibility(View.VISIBLE);
            } else {
                ivShow.setVisibility(View.INVISIBLE);
            }

            String bgPath;
            if(tp.isPreviewInAsset()) {
                bgPath = tp.getPreviewAssetPath();
            }
            else {
                bgPath = tp.getPreviewPath();
            }

            if(AssetHelper.isAssetFileUrl(bgPath)) {
                Glide.with(context).asBitmap()
                        .priority(Priority.HIGH)
                        .load(bgPath)
                        .placeholder(R.drawable.icon_mockup_thumbnail)
                        .into(ivBack);
            }
            else {
                // Non-asset paths go through ApiStringHelper.decryptParam to get the URL, which is
                // then wrapped with request headers for Glide.
                String url = ApiStringHelper.decryptParam(bgPath);
                Glide.with(context).asBitmap()
                        .priority(Priority.HIGH)
                        .load(prilaren.com.pack.helper.glide.ImageLoader.createUrlWithHeaders(url))
                        .skipMemoryCache(false)
                        .placeholder(R.drawable.icon_mockup_thumbnail)
                        .into(ivBack);
            }
        }

        /**
         * Full bind for a row; everything is reset explicitly because holders are reused across
         * positions.
         */
        public void bind(int position) {
            TemplateProject tp = templates.get(position);
            if (tp == null) {
                return;
            }

            // Runs on every full bind, so scrolling a card back into view sends the event again.
            EventTracker.sendEvent("模板", String.format("编辑页_%s_%s_编辑", tp.categoryName, tp.name));

            // Keeps the card at the template's aspect ratio with the layout height fixed; a
            // 1080x1920 template in a 300px-high item gives 0.5625 and a width of 168.
            float width = tp.width * 1.0f / tp.height;
            itemView.getLayoutParams().width = (int) (itemView.getLayoutParams().height * width);
            itemView.requestFocus();

            ivLock.setSelected(false);
            ivLock.setTag(tp.templateId);
            tvUnlockTime.setTag(tp.templateId);
            tvUnlockTime.setVisibility(View.INVISIBLE);
            // The lock shows only for pro templates when the user has no VIP; its selected state
            // marks a template still inside its unlock time.
            if (tp.isPro() && !BillingManager.hasAnyVip()) {
                ivLock.setVisibility(View.VISIBLE);
                if (tp.inUnlockTime()) ivLock.setSelected(true);
            }
            else {
                ivLock.setVisibility(View.INVISIBLE);
            }

            ivDownload.setVisibility(View.INVISIBLE);
            ivLoading.setVisibility(View.INVISIBLE);

            // SUCCESS shows neither icon, ING shows the loader, and any other state, null
            // included, shows the download icon.
            DownloadState state = tp.downloadState;
            if (state != DownloadState.SUCCESS) {
                if (state == DownloadState.ING) {
                    ivLoading.setVisibility(View.VISIBLE);
                }
                else {
                    ivDownload.setVisibility(View.VISIBLE);
                }
            }

            if(tp.equals(selectedProject)) {
                ivSelect.setVisibility(View.VISIBLE);
            }
            else {
                ivSelect.setVisibility(View.INVISIBLE);
            }

            tvTest.setVisibility(View.GONE);

            itemView.setOnClickListener(v -> {
                // Clicking the card that is already selected does nothing; both the position and
                // the project must match.
                if (selectedPosition == position && tp.equals(selectedProject)) return;

                //没有选中，执行一些操作
                if (listener != null && !listener.canSelect()) return;

                if (tp.isNewTemplate()) {
                    UnlockManager.getInstance().setTemplateNew(tp, false);
                }

                // Only a null or fully downloaded selection is remembered, so reselectLast returns
                // to something usable.
                if(selectedProject == null || selectedProject.downloadState == DownloadState.SUCCESS) {
                    lastSelectedProject = selectedProject;
                }
                selectedProject = tp;
                // Refreshes the old row with a payload so bindPartial hides its tick; this row's
                // tick is set directly below.
                notifyItemChanged(selectedPosition, "select");
                selectedPosition = position;
                ivSelect.setVisibility(View.VISIBLE);

                if(listener != null) {
                    listener.onTemplateSelected(tp, position);
                }

                // Only FAIL starts a download here; the loader is shown at once instead of waiting
                // for the first callback.
                if (tp.downloadState == DownloadState.FAIL) {
                    ivDownload.setVisibility(View.INVISIBLE);
                    ivLoading.setVisibility(View.VISIBLE);
                    downloadTemplate(tp, position);
                }
            });

            bindPreview(tp);
        }

        /**
         * Payload refresh: any non-empty payload updates only the download icons, selection tick
         * and preview, leaving size, lock and click handler as last fully bound.
         */
        void bindPartial(int position, @NonNull List<Object> payloads) {
            if(payloads.isEmpty()) {
                return;
            }

            TemplateProject tp = templates.get(position);
            if (tp == null) {
                return;
            }

            DownloadState state = tp.downloadState;
            ivDownload.setVisibility(View.INVISIBLE);
            ivLoading.setVisibility(View.INVISIBLE);
            if (state != DownloadState.SUCCESS) {
                if (state == DownloadState.ING) {
                    ivLoading.setVisibility(View.VISIBLE);
                }
                else {
                    ivDownload.setVisibility(View.VISIBLE);
                }
            }

            if(tp.equals(selectedProject)) {
                ivSelect.setVisibility(View.VISIBLE);
            }
            else {
                ivSelect.setVisibility(View.INVISIBLE);
            }

            bindPreview(tp);
        }
    }

    public TemplateListAdapter(Context context, SelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clamps the index before use: with 5 items, -1 becomes 0 and 7 becomes 4. With an empty list
     * the index becomes -1, get throws, and nothing changes.
     */
    private void selectItem(int index, boolean notifyListener) {
        if(index < 0) index = 0;
        if (index >= templates.size()) index = templates.size() -1;
        TemplateProject tp;
        try {
            tp = templates.get(index);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }

        selectedProject = tp;

        int prePosition = this.selectedPosition;
        this.selectedPosition = index;
        // Both the new and the previous row get the "select" payload so their ticks switch through
        // bindPartial.
        notifyItemChanged(index, "select");
        notifyItemChanged(prePosition, "select");

        if(notifyListener && listener != null) {
            listener.onPositionChanged(this.selectedPosition);
        }
    }

    /**
     * The download callback may arrive off the main thread, so every branch posts its state change
     * and refresh to the main thread. On success the zip is extracted there, and the extraction
     * result decides between SUCCESS and FAIL.
     */
    private void downloadTemplate(TemplateProject tp, int position) {
        DownloadHelper.getInstance().download(
                tp.name, tp.getFileUrl(), tp.getFileZipPath(),
                (url, downloadId, progress, state) -> {
                    if (state == DownloadState.SUCCESS) {
                        ThreadUtil.runOnMainThread(() -> {
                            boolean success = tp.unZipFile();
                            if (success) {
                               tp.downloadState = DownloadState.SUCCESS;
                            }
                            else {
                               tp.downloadState = DownloadState.FAIL;
                            }
                            // The callback's state is passed as a non-empty payload, so the row
                            // takes the bindPartial path.
                            notifyItemChanged(position, state);

                            if(listener != null) {
                                listener.onTemplateDownloaded(tp, position, tp.equals(selectedProject));
                            }
                        });
                    }
                    else if (state == DownloadState.FAIL) {
                        ThreadUtil.runOnMainThread(() -> {
                            tp.downloadState = DownloadState.FAIL;
                            notifyItemChanged(position, state);
                            // Falls back to the last downloaded selection without calling
                            // onPositionChanged.
                            reselectLast(false);
                            ToastUtil.showRes(R.string.Network_connection_failed);
                        });
                    }
                    else {
                        ThreadUtil.runOnMainThread(() -> {
                            tp.downloadState = DownloadState.ING;
                            notifyItemChanged(position, state);
                        });
                    }
                });

        // Marks the project as downloading once the request has been handed off, so a rebind
        // before the first callback shows the loader.
        tp.downloadState = DownloadState.ING;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view can be shown before setTemplates.
        return templates == null ? 0 : templates.size();
    }

    public List<TemplateProject> getTemplates() {
        return templates;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind is needed.
        if(payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
        else {
            holder.bindPartial(position, payloads);
        }
    }

    @NonNull
    @Override
    public TemplateListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_template_list, parent, false);
        return new TemplateListAdapter.ViewHolder(itemView);
    }

    /**
     * A null or empty list is ignored, and the previous list stays in place.
     */
    public void setTemplates(List<TemplateProject> templates) {
        if(templates != null && templates.size() > 0) {
            this.templates = templates;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns lastSelectedProject even when it is null, in which case nothing is selected.
     */
    public TemplateProject reselectLast(boolean notifyListener) {
        if(lastSelectedProject != null) {
            selectProject(lastSelectedProject, notifyListener);
        }
        return lastSelectedProject;
    }

    public void selectProject(TemplateProject project, boolean notifyListener) {
        // indexOf compares with equals and returns -1 when absent, which selectItem clamps to the
        // first item.
        int index = templates.indexOf(project);
        selectItem(index, notifyListener);
    }

    /**
     * canSelect is consulted before a click selects a card; onTemplateSelected follows a click;
     * onTemplateDownloaded follows extraction and says whether the project is still selected;
     * onPositionChanged follows a programmatic selection made with notifyListener true.
     */
    public interface SelectionListener {
        boolean canSelect();
        void onTemplateSelected(TemplateProject project, int position);
        void onTemplateDownloaded(TemplateProject project, int position, boolean isSelected);
        void onPositionChanged(int position);
    }
}
