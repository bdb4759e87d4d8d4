/*
 * Lists the blend modes as fixed-size bold text chips, one per BlendMode constant, and can leave
 * out the first constant. The chip for the current selection is drawn in the accent colour; with
 * no selection the MULTIPLY chip is highlighted. Tapping a chip reports its BlendMode through the
 * ResultCallback. The adapter does not change the selection itself: callers store the new mode
 * with setSelectedBlend() and then refresh the list so the highlight moves.
 */
package prilaren.com.pack.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltetec.blend.BlendMode;

import java.util.Arrays;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.utils.ScreenUtils;

public class BlendAdapter extends RecyclerView.Adapter<BlendAdapter.ViewHolder> {
    /**
     * Kept in declaration (ordinal) order, which getSelectedIndex() depends on for its binary
     * search.
     */
    private final BlendMode[] blends;
    private BlendMode selectedBlend;
    private ResultCallback<BlendMode> listener;

    /**
     * Text colour of the selected chip; every other chip uses white.
     */
    private final int selectedColor = Color.parseColor("#5cd3b6");

    public BlendAdapter(boolean addedNone) {
        if (addedNone) {
            blends = BlendMode.values();
        } else {
            BlendMode[] array = BlendMode.values();
            // Drops the constant at index 0, so with five constants the list holds indices 1 to 4.
            this.blends = Arrays.copyOfRange(array,  1, array.length);
        }
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        label.setGravity(Gravity.CENTER);
        return label;
    }

    @Override
    public int getItemCount() {
        return blends.length;
    }

    /**
     * Returns -1 when nothing is selected.
     */
    public int getSelectedIndex() {
        if (selectedBlend == null)
            return -1;
        else {
            // Enums compare by ordinal, and values() plus copyOfRange keep ordinal order, so
            // binary search works here. A mode absent from the array, such as the dropped first
            // constant, yields a negative insertion value instead of an index.
            return Arrays.binarySearch(blends, selectedBlend);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are plain TextViews built in code, so no layout is inflated and the holder keeps
        // the label itself.
        TextView label = createLabel(parent.getContext());
        return new ViewHolder(label);
    }

    public void setListener(ResultCallback<BlendMode> listener) {
        this.listener = listener;
    }

    /**
     * Only stores the mode, without notifying the adapter, so chips keep their old colours until
     * they are bound again.
     */
    public void setSelectedBlend(BlendMode blend) {
        this.selectedBlend = blend;
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public ViewHolder(TextView label) {
            super(label);
            this.label = label;
        }

        public void bindItem(int position) {
            final BlendMode blend = blends[position];
            label.setText(blend.nameResId);

            int width = ScreenUtils.dpToPx(85);
            int height = ScreenUtils.dpToPx(30);

            ViewGroup.LayoutParams params = label.getLayoutParams();
            // A new label has no layout params until it is attached, so fresh params are made the
            // first time; later binds reuse and resize the existing ones.
            if (params == null) {
                params = new ViewGroup.LayoutParams(width, height);
            }
            params.width = width;
            params.height = height;
            label.setLayoutParams(params);

            // Matches by ordinal. When selectedBlend is null the MULTIPLY chip is painted as
            // selected by default.
            if ((selectedBlend == null && blend.ordinal() == BlendMode.MULTIPLY.ordinal()) ||
                    (selectedBlend != null && selectedBlend.ordinal() == blend.ordinal())) {
                label.setTextColor(selectedColor);
            } else {
                label.setTextColor(Color.WHITE);
            }

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onResult(blend);
                }
            });
        }
    }

}
