package com.prilaren.vavcomposition.export;

import android.graphics.Color;

import gl.GlHelper;
import app.util.AspectUtil;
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
        // Ignores frameBuffer and currentUS, so every frame is cleared to the same opaque white.
        GlHelper.clear(AspectUtil.withAlpha(Color.WHITE, 1.0F));
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSetup(ExportConfig task, int renderWidth, int renderHeight) {

    }
}
