/*
 * RecyclerView adapter that shows one category label per VIP feature tip from the list it is
 * given. It inflates one binding per holder and fills the label in bind, using the adapter's list
 * through the inner holder class.
 */
package prilaren.com.pack.activity.vip;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import prilaren.com.pack.bean.VipFeatureTip;
import prilaren.com.pack.databinding.ItemVipTipsListBinding;

public class VipTipsListAdapter extends RecyclerView.Adapter<VipTipsListAdapter.TipViewHolder> {
    private List<VipFeatureTip> tips;

    public VipTipsListAdapter(List<VipFeatureTip> tips) {
        this.tips = tips;
    }

    @Override
    public void onBindViewHolder(TipViewHolder holder, int position) {
        // getItemCount equals tips.size(), so position is always below the size and the modulo
        // leaves it unchanged. For example, position 3 with 5 tips binds index 3.
        holder.bind(position % tips.size());
    }

    @NonNull
    @Override
    public TipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemVipTipsListBinding binding = ItemVipTipsListBinding
                .inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new TipViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, which also keeps onBindViewHolder from dividing by a zero
        // size.
        return tips == null ? 0 : tips.size();
    }

    class TipViewHolder extends RecyclerView.ViewHolder {
        private final ItemVipTipsListBinding binding;

        TipViewHolder(ItemVipTipsListBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        void bind(int pos) {
            VipFeatureTip tip = tips.get(pos);
            // A null entry is skipped and the holder's views are left as they are.
            if (tip == null) {
                return;
            }

            binding.tvCategory.setText(tip.getLcCategory());
        }
    }
}
