package com.prilaren.vavcomposition.export;

import lib.media.core.gl.GlHelper;
import lib.media.core.util.AspectUtil;
import gl.render.Framebuffer2;

/**
 * Test listener: only onDraw does work, while setup and finish are empty.
 */
class TestExportListener implements ExportListener2 {

    final TestExportActivity activity;

    TestExportListener(TestExportActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onDraw(ExportConfig task, Framebuffer2 frameBuffer, long currentUS) {
        // Ignores frameBuffer and currentUS, so every frame issues the same draw with a 1.0 ratio.
        GlHelper.drawFrame(AspectUtil.Converter.convert(1.0F));
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSetup(ExportConfig task, int renderWidth, int renderHeight) {

    }
}
