/*
 * Returns the values for time t; both shown implementations repeat with their period.
 */
package app.motion;

public interface Sampler {
    float[] sample(long t);
}
