/*
 * Shows a list of text fonts as fixed-size cells, each with a thumbnail, download state, VIP badge
 * and selection mark. bind sizes each cell and picks its badges from the font's refreshed download
 * state. A tap on a downloaded font moves the mark and reports it through fontListener, while a
 * tap on a font in any other state starts a download. Download results are posted to the main
 * thread, and failures are reported through toastCallback. Selection set from outside through
 * setSelectedPosition or selectFontByName rebinds every cell.
 */
package prilaren.com.pack.adapter.font;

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
import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.adapter.ItemClickListener;
import prilaren.com.pack.bean.textFont.TextFontItem;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.StringSetHolder;
import prilaren.com.pack.helper.glide.ImageLoader;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.utils.download.DownloadState;

public class FontSourceAdapter extends RecyclerView.Adapter<FontSourceAdapter.ViewHolder> {

    private List<TextFontItem> fonts;
    private int itemWidth;
    private int itemHeight;
    /**
     * Row that carries the mark; it starts at 0.
     */
    private int selectedPosition;
    /**
     * The ivSelect view currently shown. The next selecting tap hides it directly instead of
     * rebinding the old row.
     */
    private View selectedView;
    private ItemClickListener<TextFontItem> fontListener;
    private Context context;
    private RepeatToastDialog.MessageListener toastCallback;

    public FontSourceAdapter(int itemWidth, int itemHeight, Context context) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return fonts == null ? 0 : fonts.size();
    }

    public List<TextFontItem> getFonts() {
        return fonts;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_font, parent, false);
        return new ViewHolder(itemView);
    }

    public void setFonts(List<TextFontItem> fonts) {
        this.fonts = fonts;
        notifyDataSetChanged();
    }

    public void setFontListener(ItemClickListener<TextFontItem> fontListener) {
        this.fontListener = fontListener;
    }

    /**
     * Selects the first font whose name equals the given one. No match, or a null list, leaves the
     * selection as it was.
     */
    public void selectFontByName(String name) {
        if (fonts == null) return;

        for (int i = 0; i < fonts.size(); i++) {
            TextFontItem item = fonts.get(i);
            if (item.name.equals(name)) {
                setSelectedPosition(i);
                return;
            }
        }
    }

    /**
     * There is no bounds check, and the full rebind makes every visible cell redraw its mark.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setToastCallback(RepeatToastDialog.MessageListener toastCallback) {
        this.toastCallback = toastCallback;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivFont)
        ImageView ivFont;

        @BindView(R.id.ivMask)
        View ivMask;

        @BindView(R.id.ivLoading)
        ImageView ivLoading;

        @BindView(R.id.ivDownload)
        ImageView ivDownload;

        @BindView(R.id.ivSelect)
        View ivSelect;

        @BindView(R.id.ivVip)
        View ivVip;

        @BindView(R.id.tvCode)
        TextView tvCode;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Shows the spinning loader and runs the download. On success the mask is only cleared:
         * the font is not selected until it is tapped again. On failure the download icon returns
         * and the message goes to toastCallback.
         */
        private void downloadFont(TextFontItem item) {
            ivLoading.setVisibility(View.VISIBLE);
            ViewAnimHelper.rotateView(ivLoading, 1000, true);
            ivDownload.setVisibility(View.GONE);
            item.downloadText(state -> ThreadUtil.runOnMainThread(() -> {
                if (state == DownloadState.SUCCESS) {
                    setMaskVisible(false);
                    ivLoading.clearAnimation();
                } else if (state == DownloadState.FAIL) {
                    setMaskVisible(false);
                    ivDownload.setVisibility(View.VISIBLE);
                    ivLoading.clearAnimation();

                    if (toastCallback != null) {
                        toastCallback.onMessage(context.getString(R.string.Network_connection_failed));
                    }
                }
            }));
            // ING is set after the download is started, so a rebind before the callback keeps the
            // mask and loader showing.
            item.downloadState = DownloadState.ING;
        }

        private void setMaskVisible(boolean show) {
            if (show) {
                ivMask.setVisibility(View.VISIBLE);
                ivLoading.setVisibility(View.VISIBLE);
            } else {
                ivMask.setVisibility(View.GONE);
                ivLoading.setVisibility(View.GONE);
            }
        }

        public void bind(int position) {
            TextFontItem item = fonts.get(position);
            // The stored state is refreshed before any view reads it.
            item.updateDownloadState();

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            itemView.setLayoutParams(lp);

            // The thumbnail takes a third of each cell side: a 300 by 210 cell gives a 100 by 70
            // image, and integer division drops any remainder.
            lp = ivFont.getLayoutParams();
            lp.width = itemWidth / 3;
            lp.height = itemHeight / 3;
            ivFont.setLayoutParams(lp);

            String imgPath = item.getThumbnailPath();
            if (AssetHelper.isAssetFileUrl(imgPath)) {
                Glide.with(context)
                        .load(item.getThumbnailPath())
                        .into(ivFont);
            } else {
                ImageLoader
                        .loadImageForContext(context, imgPath)
                        .into(ivFont);
            }

            // 重置按钮状态
            ivMask.setVisibility(View.GONE);
            ivDownload.setVisibility(View.GONE);
            ivLoading.setVisibility(View.GONE);
            // Default fonts never show download badges, whatever their state.
            if (!item.isDefault()) {
                DownloadState state = item.downloadState;
                if (state == DownloadState.ING) {
                    // 正在下载
                    setMaskVisible(true);
                } else if (state != DownloadState.SUCCESS) {
                    ivDownload.setVisibility(View.VISIBLE);
                }
            }

            if (selectedPosition == position) {
                selectedView = ivSelect;
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
            }

            // The VIP badge needs a pro font, no VIP held, and the font's name missing from
            // StringSetHolder.getFirstSet().
            if (item.pro && !BillingManager.hasAnyVip()
                    && !StringSetHolder.getFirstSet().contains(item.name)) {
                ivVip.setVisibility(View.VISIBLE);
            } else {
                ivVip.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(v -> {
                // Taps on the marked cell do nothing.
                if (position == selectedPosition) {
                    return;
                }

                // Any state other than SUCCESS, ING included, starts a download from this tap.
                if (item.downloadState != DownloadState.SUCCESS) {
                    // 字体未下载 点击下载
                    setMaskVisible(true);
                    ivDownload.setVisibility(View.GONE);
                    downloadFont(item);
                } else {
                    // The old mark is hidden through the remembered view rather than by rebinding
                    // its row.
                    if (selectedView != null) {
                        selectedView.setVisibility(View.GONE);
                    }
                    selectedPosition = position;
                    selectedView = ivSelect;
                    selectedView.setVisibility(View.VISIBLE);

                    if (fontListener != null) {
                        fontListener.onItemClick(item);
                    }
                }
            });
        }
    }
}
