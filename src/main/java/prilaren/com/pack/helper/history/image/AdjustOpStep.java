/*
 * ImageStep carrying an Adjust value; AdjustHistory creates it with type 3.
 */
package prilaren.com.pack.helper.history.image;

import prilaren.com.pack.bean.Adjust;

public class AdjustOpStep extends ImageStep {

    public Adjust adjust;

    public AdjustOpStep(int type, Adjust adjust) {
        super(type);

        this.adjust = adjust;
    }
}
