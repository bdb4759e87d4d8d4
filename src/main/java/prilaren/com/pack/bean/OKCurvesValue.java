package prilaren.com.pack.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A tone curve sampled at 200 evenly spaced inputs, the table size the colour shader looks up.
 * A new curve is the identity: input 0..1 gives the same output.
 */
public class OKCurvesValue {
    private static final int SAMPLE_COUNT = 200;

    private final List<Float> cacheDataPoints = new ArrayList<>(SAMPLE_COUNT);

    public OKCurvesValue() {
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            cacheDataPoints.add(i / (float) (SAMPLE_COUNT - 1));
        }
    }

    public List<Float> getCacheDataPoints() {
        return cacheDataPoints;
    }
}
