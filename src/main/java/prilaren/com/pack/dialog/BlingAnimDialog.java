/*
 * Self-closing animation dialog: onCreate inflates the layout, plays the image view's frame
 * animation and dismisses the dialog once the animation's total length has passed.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;

import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.DialogBlingAnimBinding;
import prilaren.com.pack.utils.ThreadUtil;

public class BlingAnimDialog extends BaseDialog {

    private DialogBlingAnimBinding binding;

    public BlingAnimDialog(Context context) {
        super(context, R.style.CommonNotFloatingDialog);
    }

    private void startBlingAnimation() {
        // When the layout's drawable is not an AnimationDrawable, nothing is played or scheduled,
        // so the dialog stays open until something else dismisses it.
        if (binding.ivBling.getDrawable() instanceof AnimationDrawable) {

            AnimationDrawable drawable = (AnimationDrawable) binding.ivBling.getDrawable();

            // Sums the per-frame durations; frames of 100, 120 and 80 ms give a 300 ms delay
            // before the image is cleared and the dialog closed.
            int duration = 0;
            for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
                duration += drawable.getDuration(i);
            }

            ThreadUtil.runOnMainThreadDelayed(() -> {
                binding.ivBling.setImageDrawable(null);
                dismiss();
            }, duration);

            ((AnimationDrawable) binding.ivBling.getDrawable()).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogBlingAnimBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        startBlingAnimation();
    }

    @Override
    public void show() {
        super.show();
    }
}
