/*
 * Draws a circular colour swatch: a filled circle in color, with a thin ring in borderColor on
 * top. setSize turns a requested diameter into the view's width and height, adds 8 dp when
 * selected is true, and installs new layout params that match the parent's type. Clicks are
 * forwarded to the SwatchClickListener with the swatch itself as argument.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import prilaren.com.pack.utils.ScreenUtils;

/**
 * 圆圈颜色
 */

public class ColorCircleView extends View implements View.OnClickListener {

    /**
     * Used by setSize when it is asked for a size of 0.
     */
    public static int defaultSize = ScreenUtils.dpToPx(34);
    public int width = ScreenUtils.dpToPx(34);

    /**
     * Initialised from width at construction; setSize keeps the two equal.
     */
    public int height = width;

    public int color = Color.WHITE;

    public int borderColor = 0xff999999;

    /**
     * Border stroke width in pixels, not dp.
     */
    public int borderWidth = 1;

    /**
     * A public field separate from View's own selected state. It only affects sizing the next time
     * setSize runs.
     */
    public boolean selected = false;

    public SwatchClickListener listener;

    private Paint paint;//画笔

    public ColorCircleView(Context context) {
        super(context);
        //可点击，并设置点击监听
        setClickable(true);
        // The view is its own click listener, so replacing the listener with setOnClickListener
        // stops swatch callbacks.
        this.setOnClickListener(this);

        paint = new Paint();
    }

    //设置半径
    public void setRadius(int radius) {
        // Example: a radius of 20 requests a diameter of 40.
        setSize(radius * 2);
    }

    //设置尺寸
    public void setSize(int size) {
        if (size == 0) {
            size = defaultSize;
        }
        // Selection enlarges the view by 8 dp, so selected must be set before this call to take
        // effect.
        if (selected) {
            width = height = size + ScreenUtils.dpToPx(8);
        } else {
            width = height = size;
        }

        //按父布局方式不同设置参数
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Missing params are treated as RelativeLayout and centred. Each branch builds new params,
        // so any margins set earlier are dropped.
        if (layoutParams == null || layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(params);
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            setLayoutParams(new FrameLayout.LayoutParams(width, height));
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
        invalidate();
    }

    //绘制
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (paint == null) {
            paint = new Paint();
        }

        //内部圆
        paint.setColor(this.color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8.0f);
        // Uses the width and height fields, not the measured size, with integer halves. An odd
        // width draws the circle half a pixel off centre.
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);

        //外部圆
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.borderColor);
        paint.setStrokeWidth(this.borderWidth);
        // The ring radius is 1 px inside the edge, and the stroke is centred on that radius.
        canvas.drawCircle(width / 2, height / 2, width / 2 - 1, paint);
    }

    //点击接口
    public interface SwatchClickListener {
        void onSwatchClick(ColorCircleView swatch);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onSwatchClick(this);
        }
    }

}
