/*
 * Turns a SymbolClip into three renderers and installs them on a LayerPanel. The replace renderer
 * always plays replaceMediaMetadata. The overlay is a ClearRenderer in overlayColor when there is
 * no overlay media, and a VideoRenderer otherwise. The normal renderer falls back to the replace
 * media when normalMetadata is null, and the final setLayouts flag tells the panel that this
 * fallback happened.
 */
package prilaren.com.pack.helper;

import app.render.video.ClearRenderer;
import app.render.video.EffectRenderer;
import app.render.video.VideoRenderer;
import app.view.text.DrawGroup;
import app.view.text.LayerPanel;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.preview.PassFilter;

public class SymbolClipBinder {

    public static void applyOverlay(SymbolClip symbolClip, LayerPanel layerPanel, int glVersion) {
        VideoRenderer replaceEffectRenderer = new VideoRenderer(null, glVersion, symbolClip.replaceMediaMetadata);

        EffectRenderer overlayEffectRenderer;
        MediaMetadata overlayMetadata = symbolClip.overlayMetadata;
        if (overlayMetadata == null) {
            overlayEffectRenderer = new ClearRenderer(symbolClip.overlayColor);
        } else {
            overlayEffectRenderer = new VideoRenderer(null, glVersion, overlayMetadata);
        }

        EffectRenderer normalEffectRenderer;
        MediaMetadata normalMetadata = symbolClip.normalMetadata;
        if (normalMetadata == null) {
            // The fallback builds a second VideoRenderer for the same metadata; it does not reuse
            // replaceEffectRenderer.
            normalEffectRenderer = new VideoRenderer(null, glVersion, symbolClip.replaceMediaMetadata);
        } else {
            normalEffectRenderer = new VideoRenderer(null, glVersion, normalMetadata);
        }
        layerPanel.setLayouts(replaceEffectRenderer, overlayEffectRenderer, normalEffectRenderer, symbolClip.normalMetadata == null);
        DrawGroup sideGroup = layerPanel.getSideGroup();
        // PassFilter is installed only when the side group has no effect yet, so an effect set
        // earlier is kept.
        if (sideGroup.getEffect() == null) {
            sideGroup.setEffect(new PassFilter());
        }
    }
}
