package prilaren.com.pack.view.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

    public OkStickersRelativeLayoutGrand(@NonNull Context context) {
        this(context, null);
    }

    public OkStickersRelativeLayoutGrand(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OkStickersRelativeLayoutGrand(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    private OkStickersLayout findStickersLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OkStickersLayout) {
                return (OkStickersLayout) child;
            }
        }
        return null;
    }

    /**
     * Builds the map from this view's coordinates into the sticker's own: each view's offset and
     * transform are undone in turn, as ViewGroup does when it dispatches to a child.
     */
    private void buildTargetMatrix(OkStickersLayout layout, StickerView sticker) {
        toTarget.reset();
        View[] chain = {layout, sticker};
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
        OkStickersLayout layout = findStickersLayout();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            target = layout != null && layout.isEditable() ? layout.getSelectableSticker() : null;
        }
        if (target == null || layout == null) {
            return super.onTouchEvent(event);
        }
        StickerView sticker = target;
        buildTargetMatrix(layout, sticker);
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
