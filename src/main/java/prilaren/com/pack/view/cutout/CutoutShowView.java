/*
 * An ImageView that draws only inside a path: onDraw clips to the path, so an empty path hides the
 * image, a full-view rectangle shows all of it, and setCutoutRect reveals one rectangle. Each
 * change resets the path and invalidates the view.
 */
package prilaren.com.pack.view.cutout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CutoutShowView extends ImageView {

    private Path path;
    public CutoutShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    private void initPath() {
        this.path = new Path();
    }
    public void clearPath() {
        path.reset();
        path.setFillType(Path.FillType.WINDING);
        invalidate();
    }
    public void fillView(){
        path.reset();
        this.path.addRect(0, 0,getWidth(), getHeight(), Path.Direction.CW);
        invalidate();
    }
    public void setCutoutRect(float left,float top,float width,float height) {
        path.reset();
        // Takes a size, not a right and bottom: left 10, top 20, width 100, height 50 gives the
        // rect (10,20)–(110,70).
        this.path.addRect(left,top,left+width,top+height, Path.Direction.CW);
        invalidate();
    }
    public void resetCutout() {
        fillView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(path);
        // canvas.restore still runs if the image draw throws, keeping save and restore balanced.
        try{
            super.onDraw(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize replaces any cutout with the full new view area.
        path.reset();
        this.path.addRect(0,0,w,h, Path.Direction.CW);
    }
}
