/*
 * Tagged record for one image history entry: type tells which fields hold data. The list
 * constructor fills items, flag and index, the source constructor fills source, and unset fields
 * keep Java defaults.
 */
package prilaren.com.pack.helper.history.image;

import java.util.List;

import prilaren.com.pack.bean.downloadSource.ImageSource;

public class ImageStep {

    // 0 list, 1 and 2 image source, 3 adjust
    public int type;

    public List<Integer> items;
    public boolean flag;
    public int index;

    public ImageSource source;

    public ImageStep(int type) {
        this.type = type;
    }

    public ImageStep(int type, boolean flag, List<Integer> items, int index){
        this.type = type;
        this.flag = flag;
        this.items = items;
        this.index = index;
    }

    public ImageStep(int type, ImageSource source){
        this.type = type;
        this.source =source;
    }

}
