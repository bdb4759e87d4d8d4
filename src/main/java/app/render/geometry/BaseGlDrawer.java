/*
 * Template for a GlProgram that draws one shared full-screen quad: draw, final so subclasses
 * cannot reorder it, runs prepareDraw, the base program's draw, binds the quad to the attribute
 * named by getAttributeName and draws it, then runs finishDraw.
 */
package app.render.geometry;

import androidx.annotation.NonNull;

import gl.render.GlProgram;

public abstract class BaseGlDrawer extends GlProgram {

    // 画一个全屏的矩形
    private final FullScreenQuad quad = FullScreenQuad.create();

    public BaseGlDrawer(String vertexSrc, String fragmentSrc) {
        super(vertexSrc, fragmentSrc);
    }

    @NonNull
    protected abstract String getAttributeName();
    protected abstract void prepareDraw();
    protected abstract void finishDraw();

    @Override
    public final void draw() {
        prepareDraw();

        super.draw();

        // A location of -1 makes the quad log and draw nothing, while finishDraw still runs.
        int aPosLoc = getAttribLocation(getAttributeName());
        getQuad().draw(aPosLoc);

        finishDraw();
    }

    @NonNull
    public FullScreenQuad getQuad() {
        return quad;
    }
}
