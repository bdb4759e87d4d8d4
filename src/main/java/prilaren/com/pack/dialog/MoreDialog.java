/*
 * Bottom-anchored action sheet that reports which action row the user tapped as an integer code
 * through a public ActionListener, and can show or hide a link row with a divider. The layout is
 * inflated through DialogMoreBinding in onCreate, and ButterKnife.bind then attaches click
 * handlers that all route into onViewClicked. The showActions and mockitupLink flags may be set
 * before or after onCreate: updateViews does nothing while binding is null, so onCreate and show
 * both reapply the flags once the views exist.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.DialogMoreBinding;

public class MoreDialog extends BaseDialog {

    private boolean showActions;
    private boolean mockitupLink = true;

    /**
     * The window is sized to its content height and pinned to the bottom of the screen; the width
     * is left as it was.
     */
    public MoreDialog(@NonNull Context context, boolean showActions) {
        super(context, R.style.BottomDialog);
        this.showActions = showActions;
        if (getWindow() != null) {
            Window window = getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
        }
        setCanceledOnTouchOutside(true);
    }


    public interface ActionListener {
        void onActionSelected(int action);
    }

    /**
     * Public and null by default; with no listener an action tap does nothing. Action taps never
     * dismiss the dialog here, and only Cancel closes it.
     */
    public ActionListener actionListener;

    public void setMockitupLink(boolean mockitupLink) {
        this.mockitupLink = mockitupLink;
        updateViews();
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
        updateViews();
    }

    private DialogMoreBinding binding;

    /**
     * linkGroup and linkDivider are shown or hidden together. The link text is chosen only when
     * they are visible: R.string.mockitup_link while mockitupLink is true (its default), otherwise
     * R.string.update_link.
     */
    public void updateViews() {
        if (binding != null) {
            binding.linkGroup.setVisibility(showActions ? View.VISIBLE : View.GONE);
            binding.linkDivider.setVisibility(showActions ? View.VISIBLE : View.GONE);
            if (showActions) {
                binding.tvLink.setText(getContext().getString(mockitupLink ? R.string.mockitup_link : R.string.update_link));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogMoreBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // ButterKnife is bound only for the @OnClick handlers; this class reads its views through
        // binding.
        ButterKnife.bind(this);
        // Goes through the setter so that updateViews runs now that binding is non-null.
        setShowActions(showActions);
    }

    @OnClick({R.id.tvCancel, R.id.tabSave, R.id.tabEdit, R.id.tabDuplicate, R.id.tabShare, R.id.tabLink,
            R.id.tabDelete})
    public void onViewClicked(View view) {
        // Codes are positional: Save 0, Edit 1, Duplicate 2, Share 3, Link 4, Delete 5. Any
        // listener must use the same numbering.
        switch (view.getId()) {
            case R.id.tvCancel:
                dismiss();
                break;
            case R.id.tabSave:
                if (actionListener != null) {
                    actionListener.onActionSelected(0);
                }
                break;
            case R.id.tabEdit:
                if (actionListener != null) {
                    actionListener.onActionSelected(1);
                }
                break;
            case R.id.tabDuplicate:
                if (actionListener != null) {
                    actionListener.onActionSelected(2);
                }
                break;
            case R.id.tabShare:
                if (actionListener != null) {
                    actionListener.onActionSelected(3);
                }
                break;
            case R.id.tabLink:
                if (actionListener != null) {
                    actionListener.onActionSelected(4);
                }
                break;
            case R.id.tabDelete:
                if (actionListener != null) {
                    actionListener.onActionSelected(5);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() because the first show runs onCreate. Flags changed while the
        // dialog was hidden then reach the views.
        updateViews();
    }
}
