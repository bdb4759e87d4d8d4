/*
 * Looks up two child views by id in the given source view and stores them in a CompareLayout's
 * fields, then clears them on unbind. The required lookups throw if a view is missing, naming the
 * field in the message.
 */
package prilaren.com.pack.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.video.player.VideoTextureView;

public class CompareLayout_ViewBinding implements Unbinder {
    private CompareLayout target;

    @UiThread
    public CompareLayout_ViewBinding(CompareLayout target, View source) {
        this.target = target;

        target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", VideoTextureView.class);
        target.ivAdjust = Utils.findRequiredView(source, R.id.ivAdjust, "field 'ivAdjust'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CompareLayout target = this.target;
        // A second unbind throws, because the first one nulls target before clearing the fields.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textureView = null;
        target.ivAdjust = null;
    }
}
