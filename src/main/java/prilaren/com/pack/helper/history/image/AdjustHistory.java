/*
 * Shared, lazily created ImageHistory that records adjust steps as type 3 AdjustOpStep entries,
 * the type that peekNonAdjust in the parent skips over.
 */
package prilaren.com.pack.helper.history.image;

import prilaren.com.pack.bean.Adjust;

public class AdjustHistory extends ImageHistory {

    private static AdjustHistory instance = null;

    private AdjustHistory(){

    }

    public static AdjustHistory getInstance(){
        if (instance == null) {
            synchronized (AdjustHistory.class) {
                if (instance == null) {
                    instance = new AdjustHistory();
                }
            }
        }

        return instance;
    }

    public void addAdjust(Adjust adjust){
        addStep(new AdjustOpStep(3, adjust));
    }

}
