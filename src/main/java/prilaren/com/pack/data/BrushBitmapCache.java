/*
 * Keeps one bitmap list per brush id in a shared static map, loading it from the brush itself on
 * the first request for that id.
 */
package prilaren.com.pack.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.brush.Brush;

public class BrushBitmapCache {
    public static Map<Integer, List<Bitmap>> brushBitmaps = new HashMap<>();

    public static List<Bitmap> getBrushBitmaps(Brush brush){
        if(brush == null) {
            return new ArrayList<>();
        }
        List<Bitmap> imageBitmapList = brushBitmaps.get(brush.id);
        if (imageBitmapList == null) {
            imageBitmapList = brush.addImageBitmaps();
            brushBitmaps.put(brush.id, imageBitmapList);
            // An empty list is cached too, so later calls return it without reloading; the brush's
            // local file is deleted at that point.
            if(imageBitmapList.isEmpty()){
                brush.deleteLocalFile(true);
            }
        }
        return imageBitmapList;
    }
}
