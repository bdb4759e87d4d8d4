package prilaren.com.pack.bean.brush;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.utils.ShareUtils;

/**
 * A named list of brushes (brush/brushes.json). brushes must be present in the JSON.
 */
public class BrushGroup {
    public String name;
    public LocalizedCategory localizedName;
    public List<Brush> brushes;

    @JsonIgnore
    public String getLocalizedName() {
        return ShareUtils.getLocalizedName(localizedName, name);
    }
}
