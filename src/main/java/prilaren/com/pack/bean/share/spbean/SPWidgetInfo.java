/*
 * Builds the share record for one image widget from an ImageColorClip and the matching
 * BgAdjustClip in its ClipGroup, and turns stored adjust values back into an Adjust.
 */
package prilaren.com.pack.bean.share.spbean;

import androidx.annotation.NonNull;

import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.clip.BgAdjustClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.share.ShareProject;

public class SPWidgetInfo {
    public String widgetId;

    // 材质包和颜色二选一，至少一个
    public String materialName;
    public String color;// 16进制

    // 图片图层调色，可空
    public AdjustParam adjustParam;


    /**
     * Scans every child of the group, so if several BgAdjustClips share imageWidgetIndex and carry
     * non-default adjusts, the last one wins. A null or empty group means no adjust. When metadata
     * exists it supplies materialName and color stays null. A zero color is skipped, so a widget
     * kept only for its adjust carries neither materialName nor color.
     */
    public static SPWidgetInfo create(@NonNull ImageColorClip imageClip, String widgetId, ClipGroup clipGroup, int imageWidgetIndex) {
        // 没材质包，颜色是透明，也没调色，无效
        Adjust adjust = null;
        if (clipGroup != null && clipGroup.getChildCount() > 0) {
            for (int j = 0; j < clipGroup.getChildCount(); j++) {
                ClipBase child = clipGroup.getChildAt(j);
                if (child instanceof BgAdjustClip) {
                    BgAdjustClip adjustClip = (BgAdjustClip) child;
                    if (adjustClip.index == imageWidgetIndex) {
                        if (child.getAdjust() != null && !child.getAdjust().isDefault()) {
                            adjust = child.getAdjust();
                        }
                    }
                }
            }
        }
        if (imageClip.isNoColor() && adjust == null) {
            return null;
        }

        SPWidgetInfo widgetInfo = new SPWidgetInfo();
        widgetInfo.widgetId = widgetId;
        if (imageClip.mediaMetadata != null) {
            widgetInfo.materialName = FileUtils.getFileName(imageClip.mediaMetadata.filePath);
        } else {
            if (imageClip.color != 0) {
                widgetInfo.color = ShareProject.getColorString(imageClip.color);
            }
        }
        if (adjust != null) {
            widgetInfo.adjustParam = new AdjustParam(adjust);
        }
        return widgetInfo;
    }

    /**
     * Holds four of the adjust values as 0..1 fractions with 0.5 neutral. getAdjust multiplies
     * each by 200 and truncates, so 0.5 gives 100. The other Adjust fields keep whatever defaults
     * a new Adjust has.
     */
    public static class AdjustParam {
        public float brightness = 0.5f;
        public float saturation = 0.5f;
        public float shadows = 0.5f;
        public float highlights = 0.5f;

        public AdjustParam() {}

        /**
         * A null adjust leaves all four fields at 0.5.
         */
        public AdjustParam(Adjust adjust) {
            if (adjust != null) {
                brightness = adjust.getBrightPercent();
                saturation= adjust.getSatuationPercent();
                shadows = adjust.getShadowPercent();
                highlights = adjust.getHightlightPercent();
            }
        }

        public Adjust getAdjust() {
            Adjust a = new Adjust();
            a.brightness = (int) (brightness * 200);
            a.satuation = (int) (saturation * 200);
            a.shadow = (int) (shadows * 200);
            a.hightlight = (int) (highlights * 200);
            return a;
        }
    }
}
