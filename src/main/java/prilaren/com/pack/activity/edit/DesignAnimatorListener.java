package prilaren.com.pack.activity.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Turns touch on the sticker layer back on only when the animation ends.
 */
class DesignAnimatorListener extends AnimatorListenerAdapter {

    final DesignActivity activity;

    DesignAnimatorListener(DesignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.binding.layerStickers.setEditable(true);
    }
}
