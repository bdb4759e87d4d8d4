/*
 * Holds a vertex attribute index for subclasses; the enable and disable calls use the index passed
 * to them, not the stored field.
 */
package gl.render;

import android.opengl.GLES20;

public abstract class VertexAttribHolder {
    protected final int index;

    protected VertexAttribHolder(int index) {
        this.index = index;
    }

    public final void disableAttribArray(int index) {
        GLES20.glDisableVertexAttribArray(index);
    }

    public final void enableAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
    }


}
