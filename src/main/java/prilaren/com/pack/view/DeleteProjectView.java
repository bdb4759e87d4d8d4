/*
 * Full-screen selection bar laid over an activity's content while the user picks projects to
 * delete. attachTo builds the view, reports the attachment through the callback and adds the view
 * to the activity's content frame; detach undoes this. Callback carries select-all, close and
 * delete clicks back to the owner. The owner pushes state the other way: setType picks the title,
 * setSelectedCount shows the count and enables delete, and setAllSelected or toggleSelectAll sync
 * the select-all toggle. The listener is dropped on detach or when the view leaves the window, and
 * after that no callback fires.
 */
package prilaren.com.pack.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.LayoutDeleteProjectBinding;

public class DeleteProjectView extends FrameLayout {

    public interface Callback {
        void onAttachChanged(boolean attached);
        void onSelectAll(boolean selected);
        void onClose();
        void onDelete();
    }

    private LayoutDeleteProjectBinding binding;

    /**
     * Chooses the title: only 1001 is treated specially, and every other value shows the mockups
     * title.
     */
    private int type;

    private Callback listener;

    private boolean attached;
    /**
     * Content frame the view was added to, kept so that detach can remove the view without looking
     * the frame up again.
     */
    private ViewGroup parentGroup;

    public DeleteProjectView(@NonNull Context context) {
        this(context, null);
    }

    private void updateTitle() {
        if (binding == null) {
            return;
        }

        // 1001: design projects
        if (type == 1001) {
            binding.tvTitle.setText(R.string.DESIGN);
        } else {
            binding.tvTitle.setText(R.string.MOCKUPS_Tab);
        }
    }

    private void bindListeners() {
        binding = LayoutDeleteProjectBinding.inflate
                (LayoutInflater.from(getContext()), this, true);
        // Flips the toggle's selected state first and then reports the new state, so the callback
        // sees the value already on screen.
        binding.btnSelectAll.setOnClickListener(view -> {
            boolean selectAll = !binding.btnSelectAll.isSelected();
            setAllSelected(selectAll);
            if (listener != null) {
                listener.onSelectAll(binding.btnSelectAll.isSelected());
            }
        });
        binding.btnClose.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        binding.btnDelete.setOnClickListener(view -> {
            // The delete button is marked selected only after setSelectedCount gets a count above
            // zero, so with nothing selected this click does nothing.
            if (view.isSelected()) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });

        binding.topMask.setOnClickListener(view -> {
            // consume clicks so they don't reach the views below
        });

        binding.bottomMask.setOnClickListener(view -> {
            // consume clicks so they don't reach the views below
        });
    }

    /**
     * Returns null when the activity is gone, has no window, or adding the view throws, so callers
     * must check for null; the listener hears onAttachChanged(true) before the view is added to
     * the content frame.
     */
    public static DeleteProjectView attachTo(Activity activity, Callback listener) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return null;
        }
        if (activity.getWindow() == null) {
            return null;
        }
        try {
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            DeleteProjectView view = new DeleteProjectView(activity);
            view.listener = listener;
            if (listener != null) {
                listener.onAttachChanged(true);
            }
            view.attached = true;
            view.parentGroup = contentView;

            contentView.addView(view, params);
            return view;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The callback and the flag are cleared even when the activity is finishing, but the view is
     * removed from its parent only while the activity is still alive; if onDetachedFromWindow
     * already cleared the listener, no onAttachChanged(false) is sent.
     */
    public void detach(Activity activity) {
        if (listener != null) {
            listener.onAttachChanged(false);
        }
        listener = null;
        attached = false;

        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (parentGroup != null) {
            parentGroup.removeView(this);
        }
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Only updates the toggle and its label without notifying the listener, so owners can sync
     * state without triggering onSelectAll.
     */
    public void setAllSelected(boolean selected) {
        binding.btnSelectAll.setSelected(selected);
        if (!selected) {
            binding.tvSelectAll.setText(R.string.select_all);
        } else {
            binding.tvSelectAll.setText(R.string.Unselect_all);
        }
    }

    public void toggleSelectAll(boolean currentSelect) {
        boolean selectAll = !currentSelect;
        setAllSelected(selectAll);
    }

    public void setType(int type) {
        this.type = type;
        updateTitle();
    }

    /**
     * Ignored if the layout has not been inflated; for example, a count of 3 shows the formatted
     * number and enables delete, while 0 disables it.
     */
    public void setSelectedCount(int count) {
        if (binding == null) {
            return;
        }

        binding.tvSelectedNum.setText(getContext().getString(R.string.selected_num, count));
        binding.btnDelete.setSelected(count > 0);
    }

    /**
     * Dropping the listener here means clicks cannot reach an owner once the view has left the
     * window, whatever removed it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener = null;
    }

    public DeleteProjectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bindListeners();
    }
}
