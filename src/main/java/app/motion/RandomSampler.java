/*
 * Precomputes one row of random values for each slot, with period / 1e6 × 60 slots. Example: a
 * period of 2,000,000 gives 120 rows. Each value is drawn uniformly between its min and max, using
 * the shorter of the two arrays' lengths. sample wraps t by the period and returns the matching
 * row, so repeated periods replay the same values.
 */
package app.motion;

public class RandomSampler implements Sampler {

    private long period;
    private int valueCount;
    private float[][] table;

    public RandomSampler(float[] valueMins, float[] valueMaxs, long period) {
        valueCount = Math.min(valueMins.length, valueMaxs.length);
        this.period = period;
        int size = (int)((period/1e6) * 60.0);
        table = new float[size][];
        for (int indexT = 0; indexT < size; indexT++) {
            table[indexT] = new float[valueCount];
            for (int indexV = 0; indexV < valueCount; indexV++) {
                table[indexT][indexV] = (float)(valueMins[indexV] + Math.random() * (valueMaxs[indexV]-valueMins[indexV]));
            }
        }
    }

    @Override
    public float[] sample(long t) {
        // The fraction is capped just below 1 so the row index stays below the table length.
        return frameAt(Math.min((float)(t % period) / period, Math.nextDown(1f)));
    }

    public float[] frameAt(float lifecycle) {
        return table[(int) (table.length * lifecycle)];
    }

}
