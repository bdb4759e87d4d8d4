/*
 * Shows symbols as thumbnails, with a lock icon on entries the user cannot use freely. The list
 * and the click listener arrive through setters after construction, and until setSymbols runs the
 * adapter reports zero items. Each bind decides the lock state from the symbol, the billing state
 * and a shared string set, then loads the thumbnail and forwards taps to the listener.
 */
package prilaren.com.pack.adapter.symbol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.adapter.ItemClickListener;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.ListitemLogoBinding;
import prilaren.com.pack.helper.StringSetHolder;
import prilaren.com.pack.helper.glide.ImageLoader;

public class SymbolListAdapter extends RecyclerView.Adapter<SymbolListAdapter.SymbolViewHolder> {

    private List<Symbol> symbols;
    private ItemClickListener<Symbol> clickListener;

    @NonNull
    @Override
    public SymbolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ListitemLogoBinding binding = ListitemLogoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new SymbolViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull SymbolViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return symbols == null ? 0 : symbols.size();
    }

    /**
     * A null argument is ignored and the current list is kept; any other list replaces it and
     * redraws all rows.
     */
    public void setSymbols(List<Symbol> symbols) {
        if(symbols == null) {
            return;
        }

        this.symbols = symbols;
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener<Symbol> clickListener) {
        this.clickListener = clickListener;
    }

    class SymbolViewHolder extends RecyclerView.ViewHolder {

        @NonNull private final ListitemLogoBinding binding;

        public SymbolViewHolder(ListitemLogoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(int pos) {
            Symbol s = symbols.get(pos);
            // The lock is hidden when any one of these holds: the symbol is free, the user has any
            // VIP, or its image name is in StringSetHolder's second set. INVISIBLE rather than
            // GONE keeps the icon's space, so the row layout does not shift between states.
            if(s.isFree() || BillingManager.hasAnyVip() || StringSetHolder.getSecondSet().contains(s.image)) {
                binding.ivLock.setVisibility(View.INVISIBLE);
            }else {
                binding.ivLock.setVisibility(View.VISIBLE);
            }

            // The same drawable is passed to both placeholder and error.
            ImageLoader.loadImageForView(binding.ivThumbnail, s.getThumbnail())
                    .placeholder(R.drawable.icon_mockup_thumbnail)
                    .error(R.drawable.icon_mockup_thumbnail)
                    .into(binding.ivThumbnail);

            // Taps are forwarded whatever the lock state; with a null listener a tap does nothing.
            itemView.setOnClickListener(v -> {
                if(clickListener != null) {
                    clickListener.onItemClick(s);
                }
            });
        }
    }
}
