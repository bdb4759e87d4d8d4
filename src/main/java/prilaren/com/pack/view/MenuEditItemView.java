/*
 * A list-item view that inflates its layout binding into itself and exposes setters for the icon
 * and label.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import prilaren.com.pack.databinding.ListitemMenuEditBinding;

public class MenuEditItemView extends FrameLayout {
    
    private ListitemMenuEditBinding binding;
    
    public MenuEditItemView(@NonNull Context context) {
        this(context, null);
    }
    
    public MenuEditItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateBinding();
    }
    
    private void inflateBinding() {
        // Attaching to this frame makes the inflated views its children; the setters rely on the
        // binding created here in the constructor.
        binding = ListitemMenuEditBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }
    
    public void setIcon(int resId) {
        binding.ivIcon.setImageResource(resId);
    }
    
    public void setLabel(String label) {
        binding.tvLabel.setText(label);
    }
}
