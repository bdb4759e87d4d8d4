package prilaren.com.pack.view.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The container around the sticker layer. A gesture that no sticker took, such as a drag or a
 * pinch that starts beside the selected sticker, is handed to the selected sticker, so it can be
 * moved, scaled and rotated from anywhere on the canvas. A tap handed on this way lands outside
 * the sticker, which the editors take as a tap on the empty canvas.
 */
public class OkStickersRelativeLayoutGrand extends RelativeLayout {

    @Nullable
    private StickerView target;
    private final Matrix toTarget = new Matrix();
    private final Matrix inverse = new Matrix();

    public OkStickersRelativeLayoutGrand(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The sticker layer is a child of this view, or sits deeper (the design editor keeps it in the
     * canvas view inside this one).
     */
    @Nullable
    private static OkStickersLayout findStickersLayout(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof OkStickersLayout) {
                return (OkStickersLayout) child;
            }
            if (child instanceof ViewGroup) {
                OkStickersLayout found = findStickersLayout((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds the map from this view's coordinates into the sticker's own: each view's offset and
     * transform are undone in turn, from this view down to the sticker, as ViewGroup does when it
     * dispatches to a child.
     */
    private void buildTargetMatrix(StickerView sticker) {
        toTarget.reset();
        List<View> chain = new ArrayList<>();
        for (View view = sticker; view != this; view = (View) view.getParent()) {
            chain.add(0, view);
        }
        View parent = this;
        for (View child : chain) {
            toTarget.postTranslate(parent.getScrollX() - child.getLeft(), parent.getScrollY() - child.getTop());
            Matrix matrix = child.getMatrix();
            if (!matrix.isIdentity() && matrix.invert(inverse)) {
                toTarget.postConcat(inverse);
            }
            parent = child;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        OkStickersLayout layout = findStickersLayout(this);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            target = layout != null && layout.isEditable() ? layout.getSelectableSticker() : null;
        }
        if (target == null || layout == null) {
            return super.onTouchEvent(event);
        }
        StickerView sticker = target;
        buildTargetMatrix(sticker);
        MotionEvent local = MotionEvent.obtain(event);
        local.transform(toTarget);
        boolean handled = sticker.dispatchTouchEvent(local);
        local.recycle();
        int action = event.getActionMasked();
        if (!handled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            target = null;
        }
        return handled || super.onTouchEvent(event);
    }
}
