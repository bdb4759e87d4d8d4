/*
 * A CompositeLayer that adds nothing; its constructor only passes the framebuffer pool to the
 * superclass.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import app.render.pool.FramebufferPool;
import app.view.text.CompositeLayer;

public class ContextFilter extends CompositeLayer {
    public ContextFilter(@NonNull FramebufferPool pool) {
        super(pool);
    }
}
