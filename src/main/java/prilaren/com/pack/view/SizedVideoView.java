package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SizedVideoView extends VideoView {

    public SizedVideoView(Context context) {
        this(context, null);
    }

    public SizedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the size the parent offers and ignores the video's aspect ratio, so the layout params
     * set by the holders decide it. UNSPECIFIED gives 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
