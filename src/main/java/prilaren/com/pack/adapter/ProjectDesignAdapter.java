/*
 * Shows designs as list rows, each with a preview image sized to the design's proportions. A row
 * is shown in one of two modes: normal mode has a pro badge, a more button and item clicks, and
 * select mode lets taps add or remove the design from a shared selection set. The adapter owns the
 * design list, the selection set and the mode, and the inner holder reads all three while binding.
 * A full bind picks the mode from displayMode, while Integer payloads switch mode or refresh only
 * the check mark. User actions go out through DesignActionListener.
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

import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ClockFormatUtil;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.RoundImageView;
import prilaren.com.pack.view.RoundOutlineProvider;

public class ProjectDesignAdapter extends RecyclerView.Adapter<ProjectDesignAdapter.ViewHolder> {
    private List<Design> designs;
    private DesignActionListener listener;
    /**
     * Any value other than 1 makes a full bind use select mode, and changing the value does not
     * rebind rows by itself.
     */
    private int displayMode = 1; //1normal 2select
    private int itemWidth = -1;
    /**
     * A live set of selected designs. Membership follows Design's equals and hashCode, and
     * getSelectedDesigns returns this same set, not a copy.
     */
    private Set<Design> selectedDesigns = new HashSet<>();

    public ProjectDesignAdapter(DesignActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.designs == null ? 0 : this.designs.size();
    }

    public void selectDesign(Design design) {
        this.selectedDesigns.add(design);
    }

    public List<Design> getDesigns() {
        return this.designs;
    }

    public int getSelectedCount() {
        return this.selectedDesigns.size();
    }

    public Set<Design> getSelectedDesigns() {
        return this.selectedDesigns;
    }

    /**
     * Compares sizes only, so it returns true when there are no designs and nothing is selected.
     */
    public boolean isAllSelected() {
        return getSelectedCount() == getItemCount();
    }

    /**
     * Works out the image height from the height-to-width ratio. The column width is the screen
     * width minus three 12 dp gaps, halved, and it is cached in itemWidth (-1 until first use).
     * The ratio is capped at 2 and the height floored at 80 dp. For example, with a 1080 px screen
     * and dpToPx(12) returning 36, itemWidth is 486, so ratio 1.5 gives 729 and ratio 3 gives 972.
     */
    private int calcItemHeight(float ratio) {
        if (itemWidth == -1) {
            itemWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(12) * 3) / 2;
        }
        return (int) Math.max(itemWidth * Math.min(ratio, 2), ScreenUtils.dpToPx(80));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindImage(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is applied, and any later payloads are ignored.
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

    public void setDesigns(List<Design> designs) {
        // A null or empty list is ignored, so the previous list stays shown and this method cannot
        // empty the adapter.
        if (designs != null && designs.size() > 0) {
            this.designs = designs;
            notifyDataSetChanged();
        }
    }

    public void selectAll(boolean selectAll) {
        // The set is cleared first, so false deselects everything. No rows are notified, so check
        // marks on screen change only after a rebind or payload 2.
        this.selectedDesigns.clear();
        if (selectAll && this.designs != null) {
            this.selectedDesigns.addAll(this.designs);
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Holds one row's views. Because rows are recycled, each bind resets visibility, tags and
     * click listeners for the design now at that position.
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

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Changes the views only while their tags still hold this logo id, so a row rebound to
         * another design in the meantime is left alone. Passing true swaps the badge for the timer
         * and starts a countdown with count 2.
         */
        private void refreshVipState(int logoId, boolean inUnlock) {
            if ((int) ivVip.getTag() == logoId) {
                ivVip.setVisibility(inUnlock ? View.INVISIBLE : View.VISIBLE);
            }
            if ((int) tvUnlockTime.getTag() == logoId) {
                tvUnlockTime.setVisibility(inUnlock ? View.VISIBLE : View.INVISIBLE);
            }
            if (inUnlock) {
                countdownUnlockTime(2, logoId);
            }
        }

        /**
         * With count 2, this updates the text now, after 1 s and after 2 s, then calls
         * refreshVipState with false to hide the timer and show the badge again. If the unlock has
         * ended at any step, it unmarks the badge and hides the timer at once.
         */
        private void countdownUnlockTime(int count, int logoId) {
            if (!Logo.inUnlockTime(logoId)) {
                ivVip.setSelected(false);
                refreshVipState(logoId, false);
                return;
            }

            if ((int) tvUnlockTime.getTag() == logoId) {
                long endTime = UnlockManager.getInstance().getLogoUnlockEndTime(logoId);
                tvUnlockTime.setText(ClockFormatUtil.formatElapsed(endTime));
            }

            if (count > 0) {
                ThreadUtil.runOnMainThreadDelayed(() -> countdownUnlockTime(count - 1, logoId), 1 * 1000L);
            } else {
                refreshVipState(logoId, false);
            }
        }

        public void bindImage(int position) {
            Design design = designs.get(position);

            // 宽高比
            ViewGroup.LayoutParams params = ivImage.getLayoutParams();
            // The ratio is prh over prw. With prw 0 and prh above 0 the ratio is infinite, and
            // calcItemHeight caps it at 2. The mask gets the same height so it covers the image
            // exactly.
            params.height = calcItemHeight(1.0f * design.prh / design.prw);
            ivImage.setLayoutParams(params);
            ViewGroup.LayoutParams maskParams = maskView.getLayoutParams();
            maskParams.height = calcItemHeight(1.0f * design.prh / design.prw);
            maskView.setLayoutParams(maskParams);

            tvId.setVisibility(View.INVISIBLE);
            ivImage.setClipToOutline(true);
            ivImage.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(10)));
            File previewFile = new File(design.getPreviewImagePath());
            // Loads the preview file if it exists on disk, otherwise the full image. The editTime
            // signature gives each edit its own cache key, so an edited design is reloaded. A
            // failed load shows a fallback drawable.
            Glide.with(ivImage).load(previewFile.exists() ? design.getPreviewImagePath() : design.getImagePath()).error(R.drawable.mockup_text_2).apply(new RequestOptions().signature(new ObjectKey(design.editTime))).into(ivImage);

            ivImage.setBackgroundResource(R.drawable.edit_bg_rects);

            // 模式切换
            if (displayMode == 1) {
                bindNormalMode(design, position);
            } else {
                bindSelectMode(design, position);
            }
        }

        /**
         * A non-Integer payload, or any flag other than 0, 1 or 2, changes nothing. Flag 2 only
         * syncs the check mark with the selection set and leaves the listeners and image as they
         * are.
         */
        public void bindPayload(int position, Object payload) {
            if (payload instanceof Integer) {
                int flag = (int) payload;
                Design design = designs.get(position);
                //0切换到选择模式  1切换到正常模式
                if (flag == 0) {
                    bindSelectMode(design, position);
                } else if (flag == 1) {
                    bindNormalMode(design, position);
                } else if (flag == 2) {
                    ivSelect.setSelected(selectedDesigns != null && selectedDesigns.contains(design));
                }
            }
        }

        /**
         * The badge is visible only for pro designs when the user has no VIP, and it is marked
         * selected while the design is inside its unlock window. Tags are set only when
         * logoSources exists; otherwise they keep whatever value the recycled view had.
         */
        public void bindNormalMode(Design design, int position) {
            ivMore.setVisibility(View.VISIBLE);
            ivVip.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.GONE);
            ivSelect.setVisibility(View.GONE);
            tvUnlockTime.setVisibility(View.GONE);
            ivVip.setSelected(false);

            if (design.logoSources != null) {
                ivVip.setTag(design.logoSources.logoId);
                tvUnlockTime.setTag(design.logoSources.logoId);
            }

            design.resetSourceProState();

            if (design.pro && !BillingManager.hasAnyVip()) {
                ivVip.setVisibility(View.VISIBLE);
                if (design.inUnlockTime()) {
                    ivVip.setSelected(true);
                }
            } else {
                ivVip.setVisibility(View.INVISIBLE);
            }

            // The listeners are replaced on every bind and capture this design, so a recycled row
            // reports only the design it currently shows.
            ivImage.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(design);
                }
            });

            ivImage.setOnLongClickListener(view -> {
                if (listener != null) {
                    listener.onItemLongClick(design);
                }
                return true;
            });

            // Tapping a marked badge during the unlock window shows the countdown. Any other tap
            // acts like tapping the item, except when logoSources is null, in which case the tap
            // does nothing.
            ivVip.setOnClickListener(v -> {
                if (design.logoSources == null) {
                    return;
                }

                if (ivVip.isSelected() && design.inUnlockTime()) {
                    refreshVipState(design.logoSources.logoId, true);
                } else {
                    if (listener != null) {
                        listener.onItemClick(design);
                    }
                }
            });

            ivMore.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onMoreClick(design);
                }
            });
        }

        public void bindSelectMode(Design design, int position) {
            ivMore.setVisibility(View.GONE);
            ivVip.setVisibility(View.GONE);
            tvUnlockTime.setVisibility(View.GONE);
            maskView.setVisibility(View.VISIBLE);
            ivSelect.setVisibility(View.VISIBLE);
            ivSelect.setSelected(selectedDesigns != null && selectedDesigns.contains(design));

            // Uses the check mark's current state to add or remove the design, then flips the mark
            // to match and passes the whole live set to the listener.
            ivImage.setOnClickListener(view -> {
                if (ivSelect.isSelected()) {
                    selectedDesigns.remove(design);
                } else {
                    selectedDesigns.add(design);
                }
                ivSelect.setSelected(!ivSelect.isSelected());
                if (listener != null) {
                    listener.onSelectionChanged(selectedDesigns);
                }
            });
            // Clears the normal-mode long-press listener, which would otherwise stay on the
            // recycled view.
            ivImage.setOnLongClickListener(null);
        }

    }

    public interface DesignActionListener {
        void onSelectionChanged(Set<Design> selectedDesigns);

        void onMoreClick(Design selectedDesign);

        void onItemLongClick(Design selectedDesign);

        void onItemClick(Design selectedDesign);
    }

}
