/*
 * Describes one placed layer of a shared design: a kind from the six Type strings, the layer's
 * image name and location, a design id that stays -1 unless set, and optional extra attributes.
 */
package prilaren.com.pack.bean.share.spbean;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SPAttachment {
    // 必填
    public @Type String type;
    public String imageName;// 必填
    public SPLocation location;// 必填

    // design类型 需要
    public int designId = -1;

    // 其它属性
    public SPAttribute attribute;

    /**
     * Source retention means only lint checks values given to type; at runtime it is a plain
     * String and any value is accepted.
     */
    @StringDef({
            Type.DESIGN,
            Type.BRUSH,
            Type.TEXT,
            Type.STICKER,
            Type.ICON,
            Type.DOODLE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        String DESIGN = "design";
        String BRUSH = "brush";
        String TEXT = "text";
        String STICKER = "sticker";
        String ICON = "icon";
        String DOODLE = "doodle";
    }
}
