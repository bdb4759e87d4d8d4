/*
 * Lists downloadable image sources as rows with a thumbnail, a check mark, a download icon and a
 * loading spinner. Tapping a downloaded row selects it and reports it through SelectListener, and
 * tapping a failed row starts its download again. Download results are written into the
 * ImageSource's downloadState and pushed back as a notifyItemChanged payload, so bindPayload
 * refreshes only the indicators. Selection lives in selectedSource, matched by id, and in
 * selectedView, the visible check mark, which click handlers toggle directly without rebinding.
 * setShowOriginal must be called before setSources, which prepends a TypeSource "original" row.
 */
package prilaren.com.pack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.downloadSource.TypeSource;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.glide.ImageLoader;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

public class ImageSourceAdapter extends RecyclerView.Adapter<ImageSourceAdapter.ViewHolder> {

    private List<ImageSource> sources;
    private ImageSource selectedSource;
    private boolean showOriginal;
    public SelectListener listener;
    /**
     * The ivSelect of the row last marked selected; hidden directly when another row is chosen.
     */
    private ImageView selectedView;
    private RepeatToastDialog.MessageListener errorListener;
    private Context context;

    public interface SelectListener {
        void onItemSelected(ImageSource source, int index);
    }

    public ImageSourceAdapter(Context context, SelectListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Zero until setSources has accepted a non-empty list.
        return sources == null ? 0 : sources.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads come from the download callbacks below; with one, only the indicators are
        // recomputed and the thumbnail and click listener are left as they are.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.bindPayload(position, payloads);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_image_source, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivImage)
        ImageView ivImage;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivDownload)
        ImageView ivDownload;
        @BindView(R.id.loadingView)
        AVLoadingIndicatorView loadingView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Swaps the download icon for the spinner, then hands the source's image, URL and local
         * path to DownloadHelper with a callback.
         */
        private void startDownload(ImageSource source, int position) {
            loadingView.setVisibility(View.VISIBLE);
            ivDownload.setVisibility(View.INVISIBLE);

            DownloadHelper.getInstance().download(
                    source.image,
                    source.getImageUrl(),
                    source.getImagePath(),
                    (url, completeSize, totalSize, state) -> {
                        // Only SUCCESS and FAIL are handled; any other callback state is ignored.
                        // Both branches post to the main thread before touching the source or
                        // adapter.
                        if (state == DownloadState.SUCCESS) {
                            ThreadUtil.runOnMainThread(() -> {
                                source.downloadState = DownloadState.SUCCESS;
                                // The non-null payload routes this rebind to bindPayload; position
                                // is the one captured when the row was bound.
                                notifyItemChanged(position, source.downloadState);
                            });

                        } else if (state == DownloadState.FAIL) {
                            ThreadUtil.runOnMainThread(() -> {
                                source.downloadState = DownloadState.FAIL;
                                notifyItemChanged(position, source.downloadState);

                                if (errorListener != null) {
                                    errorListener.onMessage(context.getString(R.string.Network_connection_failed));
                                }
                            });
                        }
                    });
            // Marks the source as in progress so that a rebind during the download keeps showing
            // the spinner.
            source.downloadState = DownloadState.ING;
        }

        public void bind(int position) {
            ImageSource source = sources.get(position);
            // A match by id shows the check mark and records this row's ivSelect as selectedView.
            if (selectedSource != null && selectedSource.id == source.id) {
                ivSelect.setVisibility(View.VISIBLE);
                selectedView = ivSelect;
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
            }

            //原图样式
            if (source instanceof TypeSource) {
                // The original-style row uses a fixed drawable, has no download icon and is always
                // selectable; the early return skips the download logic.
                Glide.with(context)
                        .load(R.drawable.editi_color_btn_original)
                        .into(ivImage);

                ivDownload.setVisibility(View.INVISIBLE);

                itemView.setOnClickListener(v -> {
                    selectedSource = source;
                    if (selectedView != null) {
                        selectedView.setVisibility(View.INVISIBLE);
                    }
                    selectedView = ivSelect;
                    selectedView.setVisibility(View.VISIBLE);

                    if (listener != null) {
                        listener.onItemSelected(source, position);
                    }
                });
                return;
            }

            // ING shows the spinner. Otherwise, a true result from updateDownloadState() hides
            // both indicators, and false shows the download icon.
            if (source.downloadState == DownloadState.ING) {
                ivDownload.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                if (source.updateDownloadState()) {
                    loadingView.setVisibility(View.INVISIBLE);
                    ivDownload.setVisibility(View.INVISIBLE);
                } else {
                    loadingView.setVisibility(View.INVISIBLE);
                    ivDownload.setVisibility(View.VISIBLE);
                }
            }

            String thumbnailPath = source.getThumbnailPath();
            // Asset paths go straight to Glide; other paths go through ImageLoader.
            if (AssetHelper.isAssetFileUrl(thumbnailPath)) {
                Glide.with(context).load(thumbnailPath).into(ivImage);
            } else {
                ImageLoader.loadImageForContext(context, thumbnailPath).into(ivImage);
            }

            itemView.setOnClickListener(v -> {
                // A tap selects only when the state is SUCCESS and updateDownloadState() also
                // returns true. FAIL retries the download, and any other state ignores the tap.
                if (source.downloadState == DownloadState.SUCCESS && source.updateDownloadState()) {
                    selectedSource = source;
                    if (selectedView != null) {
                        selectedView.setVisibility(View.INVISIBLE);
                    }
                    selectedView = ivSelect;
                    selectedView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onItemSelected(source, position);
                    }
                } else if (source.downloadState == DownloadState.FAIL) {
                    startDownload(source, position);
                }
            });
        }

        /**
         * The payload contents are not read; the indicators are derived from source.downloadState
         * exactly as in bind.
         */
        public void bindPayload(int position, List<Object> payloads) {
            ImageSource source = sources.get(position);
            if (source.downloadState == DownloadState.ING) {
                ivDownload.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                if (source.updateDownloadState()) {
                    loadingView.setVisibility(View.INVISIBLE);
                    ivDownload.setVisibility(View.INVISIBLE);
                } else {
                    loadingView.setVisibility(View.INVISIBLE);
                    ivDownload.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setSources(List<ImageSource> sources) {
        // A null or empty list is ignored, keeping the current rows and selection.
        if (sources != null && sources.size() > 0) {
            // Builds a new list, so the caller's list is not modified. For example, three sources
            // with showOriginal set give four rows with the original at index 0, shifting every
            // source's position by one.
            this.sources = new ArrayList<>();
            if (showOriginal) {
                this.sources.add(new TypeSource(TypeSource.Type.original));
            }
            this.sources.addAll(sources);
            // Clears the selection, since old positions and views no longer match the new rows.
            this.selectedView = null;
            this.selectedSource = null;
            notifyDataSetChanged();
        }
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    /**
     * Needs a list already stored by setSources. Hides the current check mark and, if a row with
     * the same id exists, keeps that list instance and rebinds its row so bind shows its mark.
     * Without a match, the passed object stays as selectedSource and no row is marked.
     */
    public void setSelectedSource(ImageSource source) {
        if (selectedView != null) {
            selectedView.setVisibility(View.INVISIBLE);
        }
        selectedSource = source;

        for (int i = 0; i < sources.size(); i++) {
            if (source != null && sources.get(i).id == source.id) {
                selectedSource = sources.get(i);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setErrorListener(RepeatToastDialog.MessageListener errorListener) {
        this.errorListener = errorListener;
    }
}
