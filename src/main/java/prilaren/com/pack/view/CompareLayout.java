/*
 * Abstract RelativeLayout that also serves as the render callback for a video texture view. Its
 * two child fields are filled in by the matching view binding class from the textureView and
 * ivAdjust ids.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.mockupfor.everything.R;

import prilaren.com.pack.video.player.VideoTextureView;

public abstract class CompareLayout extends RelativeLayout implements VideoTextureView.RenderCallback {

    @BindView(R.id.textureView)
    VideoTextureView textureView;
    @BindView(R.id.ivAdjust)
    View ivAdjust;

    protected CompareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
