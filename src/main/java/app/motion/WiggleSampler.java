/*
 * Builds a wiggle table for one period with period / 1e6 × 60 slots. frequency + 1 keyframes,
 * spaced evenly, get random offsets in [-amplitude, amplitude), and the slots between them are
 * filled by linear interpolation. sample wraps t by the period, and valueAt adds one slot's offset
 * to every entry of values, so all values move in phase.
 */
package app.motion;

import android.util.Log;

import java.util.Arrays;

public class WiggleSampler implements Sampler {

    private long period;
    private float[] values; // 几个不同的value叠加震动，每种value的震动值是一样的
    private float[] table;

    /**
     *
     * @param frequency 频率
     * @param amplitude 振幅
     * @param values 不同的属性的同相位震动量
     * @param period 间隔
     */
    public WiggleSampler(int frequency, float amplitude, float[] values, long period) {
        // the result is not used, so frequency is not clamped
        Math.min(60, frequency);
        this.values = values;
        this.period = period;

        int size = (int)((period/1e6) * 60.0);

        table = new float[size];
        for (int index = 0; index < size; index++) {
            // 1 + amplitude is larger than any keyframe offset, so it marks a slot as not yet
            // filled; the loop below rewrites only slots still above amplitude.
            table[index] = 1 + amplitude;
        }

        // Example: size 120 and frequency 4 give sub = 30, with keyframes at 0, 30, 60, 90 and 120
        // clamped to 119; slots 1 to 29 interpolate between slots 0 and 30.
        float sub = size / (float)frequency;

        int nowIndex;
        int lastIndex = 0;
        for (int step = 0; step <= frequency; step++) {
            nowIndex = Math.min(size - 1, (int) (sub * step));
            table[nowIndex] = (float) (2 * amplitude * Math.random() - amplitude);
            // 超出振幅的点按前后两个关键点线性插值
            for (int index = nowIndex - 1; index > lastIndex; index--) {
                if (table[index] > amplitude) {
                    table[index] = table[lastIndex] + (table[nowIndex] - table[lastIndex]) * (index - lastIndex) / (nowIndex - lastIndex);
                }
            }
            lastIndex = nowIndex;
        }
        // Logs the whole table at error level on every construction.
        Log.e("Wiggle", "Wiggle: test : " + Arrays.toString(table));
    }

    @Override
    public float[] sample(long t) {
        return valueAt((float)(t % period) / period);
    }

    public float[] valueAt(float lifecycle) {
        // The index is clamped so a lifecycle of 1 still reads the last slot.
        int index = Math.min(table.length - 1, (int)(table.length * lifecycle));
        float[] out = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i] + table[index];
        }
        return out;
    }
}
