/*
 * Callbacks an export drives: setup with the render size, per-frame drawing, and finish.
 */
package com.prilaren.vavcomposition.export;

import gl.render.Framebuffer2;

public interface ExportListener2 {
    void onDraw(ExportConfig task, Framebuffer2 frameBuffer , long currentUS);
    void onSetup(ExportConfig task, int renderWidth, int renderHeight);
    void onFinish();
}
