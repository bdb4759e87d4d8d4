/*
 * Holds one undoable source action as a tagged record: type selects which public fields carry
 * data, and each constructor fills only its own group, leaving the rest at Java defaults (null,
 * false, 0).
 */
package prilaren.com.pack.helper.background;

import java.util.List;

import prilaren.com.pack.bean.downloadSource.ImageSource;

public class SourceStep {

    // 0 list, 1 and 2 image source, 3 string pair, 4 transform
    public int type;

    public List<Integer> items;
    public boolean flag;
    public int index;

    public ImageSource source;
    public String first;
    public String second;

    public SourceStep(int type) {
        this.type = type;
    }

    /**
     * SourceHistory.addListStep creates type 0 steps with this constructor.
     */
    public SourceStep(int type, boolean flag, List<Integer> items, int index){
        this.type = type;
        this.flag = flag;
        this.items = items;
        this.index = index;
    }

    public SourceStep(int type, ImageSource source){
        this.type = type;
        this.source =source;
    }

    public SourceStep(int type, String first, String second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }
}
