/*
 * Shows each PaletteSource as a ColorPaletteButton whose colors are the palette's entries at the
 * positions listed in colorIndexes. A tap calls onPaletteTapped when the button is already
 * selected and onPaletteChosen otherwise, then moves the selection. selectedPosition starts at 0,
 * and the Context is taken from the first parent passed to onCreateViewHolder.
 */
package prilaren.com.pack.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import prilaren.com.pack.bean.downloadSource.PaletteSource;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.colorView.ColorPaletteButton;

public class PaletteSourceAdapter extends RecyclerView.Adapter<PaletteSourceAdapter.ViewHolder> {

    private List<PaletteSource> palettes;
    private PaletteListener listener;
    private Context context;
    /**
     * Indexes passed to getColorByIndex. For example, {0, 2} gives each swatch two colors, the
     * palette's entries 0 and 2. Rows get no colors while this is null or empty.
     */
    private int[] colorIndexes;
    private int selectedPosition;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaletteSource source = palettes.get(position);
        holder.bind(position, source);

        if (holder.colorView != null) {
            holder.colorView.setSelected(selectedPosition == position);
        }
    }

    @Override
    public int getItemCount() {
        return palettes == null ? 0 : palettes.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        ColorPaletteButton colorView = new ColorPaletteButton(context);
        // A newly constructed button has no params yet, so margin params are created here to give
        // each swatch a 5 dp right margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) colorView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.rightMargin = ScreenUtils.dpToPx(5.0F);
        colorView.setLayoutParams(params);
        return new ViewHolder(colorView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ColorPaletteButton colorView;

        public ViewHolder(ColorPaletteButton itemView) {
            super(itemView);
            this.colorView = itemView;
        }

        public void bind(int position, PaletteSource source) {
            if (colorIndexes == null || colorIndexes.length == 0) return;
            if (source == null || colorView == null) return;

            int[] colors = new int[colorIndexes.length];
            for (int i = 0; i < colorIndexes.length; i++) {
                colors[i] = source.getColorByIndex(colorIndexes[i]);
            }

            colorView.setColors(colors);
            colorView.setOnClickListener(v -> {
                // Reflects the selection applied during the last bind, which separates tapping the
                // chosen palette again from choosing a new one.
                if (colorView.getSelectedState()) {
                    if (listener != null) {
                        listener.onPaletteTapped(source);
                    }
                } else {
                    if (listener != null) {
                        listener.onPaletteChosen(source);
                    }
                }

                setSelectedPosition(position);
            });
        }
    }

    public interface PaletteListener {
        void onPaletteTapped(PaletteSource source);

        void onPaletteChosen(PaletteSource source);
    }

    /**
     * Choosing the current position does nothing. A value of -1 means there is no previous row to
     * clear; otherwise the old and new rows are both rebound so onBindViewHolder moves the
     * selected state.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition == selectedPosition) return;
        if (this.selectedPosition != -1) {
            notifyItemChanged(this.selectedPosition);
        }
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }
}
