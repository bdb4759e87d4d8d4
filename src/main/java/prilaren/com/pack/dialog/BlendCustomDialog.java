/*
 * Shows a small, cancellable popup list of blend modes next to an anchor point; tapping a mode
 * reports it to the callback and closes the popup. The constructor sizes and places the window
 * before it is shown. onCreate inflates the binding and then calls setupList, which connects the
 * adapter, a vertical layout manager and a divider decoration, and scrolls to the preselected
 * mode.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltetec.blend.BlendMode;
import com.mockupfor.everything.R;

import prilaren.com.pack.adapter.BlendAdapter;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.databinding.DialogBlendCustomBinding;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ViewAnimHelper;

public class BlendCustomDialog extends BaseDialog {

    private DialogBlendCustomBinding binding;

    private final BlendMode selectedBlend;
    private final ResultCallback<BlendMode> selectListener;

    public BlendCustomDialog(Context context, int[] anchorCoord, BlendMode selectedBlend, ResultCallback<BlendMode> selectListener) {
        super(context, R.style.CommonDialog);

        // The window is positioned only when the dialog has one; otherwise it keeps the placement
        // that comes from its style.
        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner. For
            // example, an anchor x of 300 px on a density-2 screen gives 300 - 85 = 215, so the
            // popup starts 42.5 dp to the left of the anchor and 110 dp above it.
            params.x = anchorCoord[0] - ScreenUtils.dpToPx(42.5f);
            params.y = anchorCoord[1] - ScreenUtils.dpToPx(110.0f);
            window.setAttributes(params);
            window.setGravity(Gravity.TOP | Gravity.LEFT);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.selectListener = selectListener;
        this.selectedBlend = selectedBlend;
    }

    private void setupList() {
        BlendAdapter adapter = new BlendAdapter(false);
        adapter.setSelectedBlend(selectedBlend);
        // The result is delivered before the popup closes, and a null callback just closes it.
        adapter.setListener(blendMode -> {
            if (selectListener != null) {
                selectListener.onResult(blendMode);
            }
            dismiss();
        });
        binding.rvBlendModes.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.rvBlendModes.setLayoutManager(layoutManager);

        // Draws a white line along the bottom of each visible row, including the last one, inset
        // 10 dp from both the left and the right edge.
        binding.rvBlendModes.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final Paint paint = new Paint();
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int tot = parent.getChildCount();
                paint.setColor(0xffffffff);
                int left2 = ScreenUtils.dpToPx(10.0f);

                for (int i = 0; i < tot; ++i) {
                    final View child = parent.getChildAt(i);
                    final int bot = child.getBottom();
                    final int left = child.getLeft();
                    final int right = child.getRight();
                    c.drawLine(
                            left + left2,
                            bot, right - left2,
                            bot, paint
                    );
                }
            }
        });

        // 滚动到当前选中的混合模式
        int index = adapter.getSelectedIndex();
        // An index of -1 is skipped, so the list stays at its top position.
        if (index != -1) {
            ViewAnimHelper.scrollRecyclerToPosition(binding.rvBlendModes, index, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding is only created here, so setupList must not run before onCreate.
        binding = DialogBlendCustomBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupList();
    }

}
