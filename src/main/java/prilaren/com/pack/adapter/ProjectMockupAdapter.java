/*
 * Shows mockup projects as list rows with a preview image whose height follows the project's
 * proportions. In normal mode a row offers item clicks, a more button, a pro badge with a short
 * unlock countdown, and a share badge. In select mode, taps add or remove the project from a
 * selection set owned by the adapter. Full binds choose the mode from displayMode, and Integer
 * payloads switch mode or refresh only the check mark. Row actions go to MockupActionListener.
 */
package prilaren.com.pack.adapter;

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
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mockupfor.everything.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ClockFormatUtil;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.RoundImageView;


public class ProjectMockupAdapter extends RecyclerView.Adapter<ProjectMockupAdapter.ViewHolder> {

    private List<Project> projects;
    private MockupActionListener listener;
    /**
     * A full bind uses normal mode only for 1; every other value gives select mode. Setting it
     * rebinds nothing.
     */
    private int displayMode = 1; // 1正常模式 2选择模式
    /**
     * A live set shared with callers through getSelectedProjects. Duplicates collapse according to
     * Project's equals and hashCode.
     */
    private Set<Project> selectedProjects = new HashSet<>();
    /**
     * -1 until calcItemHeight first computes and caches the column width.
     */
    private int itemWidth = -1;

    public ProjectMockupAdapter(MockupActionListener listener) {
        this.listener = listener;
    }

    /**
     * The column width is half of the screen width left after three 12 dp gaps. Unlike the design
     * list, the ratio is not capped and there is no minimum height. For example, with a 1080 px
     * screen and dpToPx(12) returning 36 the width is 486, so ratio 1.5 gives 729 and ratio 3
     * gives 1458.
     */
    private int calcItemHeight(float ratio) {
        if (itemWidth == -1) {
            itemWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(12) * 3) / 2;
        }
        return (int) (itemWidth * ratio);
    }

    @Override
    public int getItemCount() {
        return this.projects == null ? 0 : this.projects.size();
    }

    public void selectProject(Project project) {
        this.selectedProjects.add(project);
    }

    public List<Project> getProjects() {
        return this.projects;
    }

    public int getSelectedCount() {
        return this.selectedProjects.size();
    }

    public Set<Project> getSelectedProjects() {
        return this.selectedProjects;
    }

    /**
     * Compares counts only, so an empty adapter with nothing selected counts as all selected.
     */
    public boolean isAllSelected() {
        return getSelectedCount() == getItemCount();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindImage(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads after the first are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.bindPayload(position, payloads.get(0));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_project, parent, false);
        return new ViewHolder(view);
    }

    public void setProjects(List<Project> projects) {
        // Ignores null and empty lists, so the old list remains and the adapter cannot be emptied
        // this way.
        if (projects != null && projects.size() > 0) {
            this.projects = projects;
            notifyDataSetChanged();
        }
    }

    public void selectAll(boolean selectAll) {
        // false leaves the selection empty. Because nothing is notified, check marks on screen
        // update only on a rebind or payload 2.
        this.selectedProjects.clear();
        if (selectAll && this.projects != null) {
            this.selectedProjects.addAll(this.projects);
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }


    /**
     * Every bind must reset visibility, tags and listeners, because a recycled holder still
     * carries the state of the project it showed before.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivImage)
        RoundImageView ivImage;
        @BindView(R.id.tvId)
        TextView tvId;
        @BindView(R.id.ivMore)
        ImageView ivMore;
        @BindView(R.id.ivVip)
        ImageView ivVip;
        @BindView(R.id.tvUnlockTime)
        TextView tvUnlockTime;
        @BindView(R.id.maskView)
        View maskView;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.iv_share)
        ImageView ivShare;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Acts only while the tags still hold this template id, so a row that has been rebound to
         * another project is left unchanged. Passing true hides the badge, shows the timer and
         * starts a two-step countdown.
         */
        private void refreshVipState(int templateId, boolean inUnlock) {
            if ((int) ivVip.getTag() == templateId) {
                ivVip.setVisibility(inUnlock ? View.INVISIBLE : View.VISIBLE);
            }
            if ((int) tvUnlockTime.getTag() == templateId) {
                tvUnlockTime.setVisibility(inUnlock ? View.VISIBLE : View.INVISIBLE);
            }
            if (inUnlock) {
                countdownUnlockTime(2, templateId);
            }
        }

        /**
         * The timer text is refreshed at 0 s, 1 s and 2 s. At count 0 the row goes back to showing
         * the badge. If the unlock window closes at any step, the badge is unmarked and the timer
         * hidden immediately.
         */
        private void countdownUnlockTime(int count, int templateId) {
            if (!TemplateProject.inUnlockTime(templateId)) {
                ivVip.setSelected(false);
                refreshVipState(templateId, false);
                return;
            }

            if ((int) tvUnlockTime.getTag() == templateId) {
                long endTime = UnlockManager.getInstance().getMockupUnlockEndTime(templateId);
                tvUnlockTime.setText(ClockFormatUtil.formatElapsed(endTime));
            }

            if (count > 0) {
                ThreadUtil.runOnMainThreadDelayed(() -> countdownUnlockTime(count - 1, templateId), 1 * 1000L);
            } else {
                refreshVipState(templateId, false);
            }
        }

        public void bindImage(int position) {
            Project project = projects.get(position);
            // 宽高比
            ViewGroup.LayoutParams params = ivImage.getLayoutParams();
            // Height over width. The mask below is given the identical height so that in select
            // mode it lies exactly over the image.
            params.height = calcItemHeight(1.0f * project.prh / project.prw);
            ivImage.setLayoutParams(params);
            ViewGroup.LayoutParams maskParams = maskView.getLayoutParams();
            maskParams.height = calcItemHeight(1.0f * project.prh / project.prw);
            maskView.setLayoutParams(maskParams);

            tvId.setVisibility(View.INVISIBLE);
            File previewFile = new File(project.getPreviewImagePath());
            // Falls back to the full image when no preview file exists. Keying the cache on
            // editTime means a project loads fresh after each edit, and a failed load shows a
            // fallback drawable.
            Glide.with(ivImage).load(previewFile.exists() ? project.getPreviewImagePath() : project.getImagePath()).error(R.drawable.mockup_text_2).apply(new RequestOptions().signature(new ObjectKey(project.editTime))).into(ivImage);

            // 模式切换
            if (displayMode == 1) {
                bindNormalMode(project, position);
            } else {
                bindSelectMode(project, position);
            }
        }

        /**
         * Flag 2 refreshes only the check mark from the selection set. Non-Integer payloads and
         * other flags are ignored.
         */
        public void bindPayload(int position, Object payload) {
            if (payload instanceof Integer) {
                int flag = (int) payload;
                Project project = projects.get(position);
                //0切换到选择模式  1切换到正常模式
                if (flag == 0) {
                    bindSelectMode(project, position);
                } else if (flag == 1) {
                    bindNormalMode(project, position);
                } else if (flag == 2) {
                    ivSelect.setSelected(selectedProjects != null && selectedProjects.contains(project));
                }
            }
        }

        /**
         * The badge stays visible only for pro projects while the user has no VIP, and it is
         * marked while the project is inside its unlock window. The share badge is hidden whenever
         * the badge is visible or isFromSharedPlatform is -1. When template is null the tags are
         * left as they were.
         */
        public void bindNormalMode(Project project, int position) {
            ivMore.setVisibility(View.VISIBLE);
            ivVip.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.GONE);
            ivSelect.setVisibility(View.GONE);
            tvUnlockTime.setVisibility(View.GONE);
            ivVip.setSelected(false);

            if (project.template != null) {
                ivVip.setTag(project.template.templateId);
                tvUnlockTime.setTag(project.template.templateId);
            }

            project.resetSourceProState();

            if (project.isPro() && !BillingManager.hasAnyVip()) {
                ivVip.setVisibility(View.VISIBLE);
                if (project.inUnlockTime()) {
                    ivVip.setSelected(true);
                }
            } else {
                ivVip.setVisibility(View.INVISIBLE);
            }

            // the share source badge is only shown while the vip badge is hidden
            ivShare.setVisibility(ivVip.getVisibility() == View.VISIBLE || project.isFromSharedPlatform == -1 ? View.INVISIBLE : View.VISIBLE);

            // The listeners are rebound on every bind and capture this project, so clicks always
            // report the project the row now shows.
            ivImage.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(project);
                }
            });

            ivImage.setOnLongClickListener(view -> {
                if (listener != null) {
                    listener.onItemLongClick(project);
                }
                // Returning true consumes the long press, so no click fires after it.
                return true;
            });

            // Projects without a template ignore the tap. A marked badge inside the unlock window
            // shows the countdown, and any other tap opens the item like a row click.
            ivVip.setOnClickListener(v -> {
                if (project.template == null) {
                    return;
                }

                if (ivVip.isSelected() && project.inUnlockTime()) {
                    refreshVipState(project.template.templateId, true);
                } else {
                    if (listener != null) {
                        listener.onItemClick(project);
                    }
                }
            });

            ivMore.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onMoreClick(project);
                }
            });
        }

        /**
         * Hides the more button, both badges and the timer, then shows the mask and a check mark
         * that matches the selection set.
         */
        public void bindSelectMode(Project project, int position) {
            ivMore.setVisibility(View.GONE);
            ivVip.setVisibility(View.GONE);
            tvUnlockTime.setVisibility(View.GONE);
            maskView.setVisibility(View.VISIBLE);
            ivSelect.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.INVISIBLE);
            ivSelect.setSelected(selectedProjects != null && selectedProjects.contains(project));

            ivImage.setOnClickListener(view -> {
                // The current check mark state decides whether to add or remove the project. The
                // mark is then flipped, and the listener receives the adapter's live set.
                if (ivSelect.isSelected()) {
                    selectedProjects.remove(project);
                } else {
                    selectedProjects.add(project);
                }

                ivSelect.setSelected(!ivSelect.isSelected());
                if (listener != null) {
                    listener.onSelectionChanged(selectedProjects);
                }
            });
            // Removes the normal-mode long-press listener so it does not stay on the recycled
            // view.
            ivImage.setOnLongClickListener(null);
        }

    }

    /**
     * Each callback receives the project the row was bound to, and onSelectionChanged receives the
     * adapter's own selection set.
     */
    public interface MockupActionListener {
        void onSelectionChanged(Set<Project> selectedProjects);

        void onMoreClick(Project selectedProject);

        void onItemLongClick(Project selectedProject);

        void onItemClick(Project selectedProject);
    }
}
