/*
 * Evaluates keyframe tracks at a time in microseconds, writes the result into a caller-supplied
 * float array and returns the index of the segment used. There are three track kinds: angle tracks
 * stored as [turns, angle] pairs, scalar tracks and multi-component tracks. The update methods
 * keep each track's last segment index in a caller-owned int array, so each search starts from the
 * previous answer and scans forward or backward. The starting keyframe's ease function shapes each
 * segment as a plain ease, a Bezier curve, or a wiggle or random sampler. Curves and samplers are
 * built on first use and kept in static maps that all calls share.
 */
package app.keyframe;

import androidx.annotation.NonNull;

import com.prilaren.edit3d.bean3d.EaseFunction;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;

import app.motion.BezierCurve;
import app.motion.RandomSampler;
import app.motion.Sampler;
import app.motion.WiggleSampler;

import java.util.HashMap;
import java.util.List;

public class KeyFrameInterpolator {
    /**
     * Evaluates a track of [turns, angle] values as a single angle in degrees written to out[0].
     * lastIndex is a cursor and must lie in [0, size). If it does not, or the list or out is
     * empty, it is returned unchanged and out is left alone. For a one-keyframe track, or any time
     * before the first keyframe, the result is the first angle with index 0. At or after the last
     * keyframe, the result is the last angle with index size - 1.
     */
    public static int interpolateArray(@NonNull final float[] out, @NonNull final List<KeyFrameArrayBean> keyFrames, final long localTime, final int lastIndex) {
        if (out.length == 0) return lastIndex;
        final int keyFrameCount = keyFrames.size();
        if (lastIndex < 0 || lastIndex >= keyFrameCount) return lastIndex; // invalid state
        final KeyFrameArrayBean firstKeyFrame = keyFrames.get(0);
        if (keyFrameCount == 1 || localTime < firstKeyFrame.getMicroTime()) { // out of range
            out[0] = decodeAngle(firstKeyFrame.getValue());
            return 0;
        }
        final KeyFrameArrayBean lastKeyFrame = keyFrames.get(keyFrameCount - 1);
        if (localTime >= lastKeyFrame.getMicroTime()) { // out of range
            out[0] = decodeAngle(lastKeyFrame.getValue());
            return keyFrameCount - 1;
        }
        // The forward scan takes as the segment the first i whose next keyframe lies after
        // localTime. It always stops, because localTime is already below the last keyframe's time.
        // Example: times 0, 100, 200, 300, cursor 0, localTime 250 rejects 100 and 200, stops at
        // 300 and returns 2.
        if (localTime >= keyFrames.get(lastIndex).getMicroTime()) { // to future
            int currentIndex = lastIndex;
            for (int i = lastIndex; i < keyFrameCount - 1; i++) {
                final KeyFrameArrayBean currentKeyFrame = keyFrames.get(i);
                final KeyFrameArrayBean nextKeyFrame = keyFrames.get(i + 1);
                if (localTime < nextKeyFrame.getMicroTime()) {
                    currentIndex = i;
                    // Both ends are decoded to degrees, for example [1, 45] gives 405, so whole
                    // turns survive and a blend can spin through more than 360 degrees.
                    final float sv = decodeAngle(currentKeyFrame.getValue());
                    final float ev = decodeAngle(nextKeyFrame.getValue());
                    if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Bezier) {
                        final float[] points = currentKeyFrame.getCurveControl();
                        // The curve is cached under a string built from the control points, so
                        // keyframes with equal control points share one BezierCurve.
                        final String key = BezierCurve.toKeyString(points);
                        BezierCurve curve = bezierCurves.get(key);
                        if (curve == null) {
                            curve = new BezierCurve(points, false);
                            bezierCurves.put(key, curve);
                        }
                        applyBezier(out, sv, ev, localTime,
                                currentKeyFrame.getMicroTime(), nextKeyFrame.getMicroTime(), curve
                        );
                    } else if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Wiggle) {
                        WiggleSampler curve = wiggleCurves.get(currentKeyFrame);
                        if (curve == null) {
                            // The sampler is built on first use for this keyframe from its first
                            // two control values and the start angle, then reused by later calls.
                            curve = new WiggleSampler((int) currentKeyFrame.getCurveControl()[0], currentKeyFrame.getCurveControl()[1], new float[]{sv}, 1000000);
                            wiggleCurves.put(currentKeyFrame, curve);
                        }
                        // Wiggle and random samplers get the absolute localTime rather than the
                        // fraction through the segment, and the next keyframe's value is not used.
                        if (out != null && out.length > 0) out[0] = curve.sample(localTime)[0];
                    } else if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Random) {
                        RandomSampler curve = randomCurves.get(currentKeyFrame);
                        if (curve == null) {
                            // The control array is read as (t, v) pairs, one pair per element of
                            // the keyframe value. Pair j comes from indices 2j and 2j + 1, so a
                            // two-element angle value needs at least four control floats.
                            final int length = currentKeyFrame.getValue().length;
                            final float[] allControl = currentKeyFrame.getCurveControl();
                            final float[] ts = new float[currentKeyFrame.getValue().length];
                            final float[] vs = new float[currentKeyFrame.getValue().length];
                            for (int j = 0; j < length; j++) {
                                final int k = j * 2;
                                ts[j] = allControl[k];
                                vs[j] = allControl[k + 1];
                            }
                            curve = new RandomSampler(ts, vs, 1000000);
                            randomCurves.put(currentKeyFrame, curve);
                        }
                        // Unlike the wiggle branch, this copies as many sampled components as fit
                        // in out, not only out[0].
                        sampleCurve(out, curve, localTime);
                    } else {
                        // Any other function index goes through applyEaseFunction, whose fallback
                        // is linear.
                        applyEasedLerp(out, sv, ev, localTime,
                                currentKeyFrame.getMicroTime(), nextKeyFrame.getMicroTime(),
                                currentKeyFrame.getFunc()
                        );
                    }
                    break;
                }
            }
            return currentIndex;
        } else { // to past
            int currentIndex = lastIndex;
            // The backward scan starts one below the cursor and stops at the first keyframe at or
            // before localTime. It always stops, because localTime is at or after the first
            // keyframe's time. Example: times 0, 100, 200, 300, cursor 3, localTime 150 rejects
            // 200 and picks segment 1.
            for (int i = lastIndex - 1; i >= 0; i--) {
                final KeyFrameArrayBean currentKeyFrame = keyFrames.get(i);
                final KeyFrameArrayBean nextKeyFrame = keyFrames.get(i + 1);
                if (localTime >= currentKeyFrame.getMicroTime()) {
                    currentIndex = i;
                    final float sv = decodeAngle(currentKeyFrame.getValue());
                    final float ev = decodeAngle(nextKeyFrame.getValue());
                    // The per-function evaluation below matches the forward scan step for step, so
                    // a change to one branch has to be made in both.
                    if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Bezier) {
                        final float[] points = currentKeyFrame.getCurveControl();
                        final String key = BezierCurve.toKeyString(points);
                        BezierCurve curve = bezierCurves.get(key);
                        if (curve == null) {
                            curve = new BezierCurve(points, false);
                            bezierCurves.put(key, curve);
                        }
                        applyBezier(out, sv, ev, localTime,
                                currentKeyFrame.getMicroTime(), nextKeyFrame.getMicroTime(), curve
                        );
                    } else if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Wiggle) {
                        WiggleSampler curve = wiggleCurves.get(currentKeyFrame);
                        if (curve == null) {
                            curve = new WiggleSampler((int) currentKeyFrame.getCurveControl()[0], currentKeyFrame.getCurveControl()[1], new float[]{sv}, 1000000);
                            wiggleCurves.put(currentKeyFrame, curve);
                        }
                        if (out != null && out.length > 0) out[0] = curve.sample(localTime)[0];
                    } else if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Random) {
                        RandomSampler curve = randomCurves.get(currentKeyFrame);
                        if (curve == null) {
                            final int length = currentKeyFrame.getValue().length;
                            final float[] allControl = currentKeyFrame.getCurveControl();
                            final float[] ts = new float[currentKeyFrame.getValue().length];
                            final float[] vs = new float[currentKeyFrame.getValue().length];
                            for (int j = 0; j < length; j++) {
                                final int k = j * 2;
                                ts[j] = allControl[k];
                                vs[j] = allControl[k + 1];
                            }
                            curve = new RandomSampler(ts, vs, 1000000);
                            randomCurves.put(currentKeyFrame, curve);
                        }
                        sampleCurve(out, curve, localTime);
                    } else {
                        applyEasedLerp(out, sv, ev, localTime,
                                currentKeyFrame.getMicroTime(), nextKeyFrame.getMicroTime(),
                                currentKeyFrame.getFunc()
                        );
                    }
                    break;
                }
            }
            return currentIndex;
        }
    }

    /**
     * Uses the same cursor contract and range handling as interpolateArray. Each keyframe here
     * holds one float, which is blended directly without angle decoding.
     */
    public static int interpolateValue(@NonNull final float[] out, @NonNull final List<KeyFrameValueBean> keyFrames, final long localTime, final int lastIndex) {
        if (out.length == 0) return lastIndex;
        final int keyFrameCount = keyFrames.size();
        if (lastIndex < 0 || lastIndex >= keyFrameCount) return lastIndex; // invalid state
        final KeyFrameValueBean firstKeyFrame = keyFrames.get(0);
        if (keyFrameCount == 1 || localTime < firstKeyFrame.getMicroTime()) { // out of range
            out[0] = firstKeyFrame.getValue();
            return 0;
        }
        final KeyFrameValueBean lastKeyFrame = keyFrames.get(keyFrameCount - 1);
        if (localTime >= lastKeyFrame.getMicroTime()) { // out of range
            out[0] = lastKeyFrame.getValue();
            return keyFrameCount - 1;
        }
        if (localTime >= keyFrames.get(lastIndex).getMicroTime()) { // to future
            int currentIndex = lastIndex;
            for (int i = lastIndex; i < keyFrameCount - 1; i++) {
                final KeyFrameValueBean currentKeyFrame = keyFrames.get(i);
                final KeyFrameValueBean nextKeyFrame = keyFrames.get(i + 1);
                if (localTime < nextKeyFrame.getMicroTime()) {
                    currentIndex = i;
                    if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Bezier) {
                        final float[] points = currentKeyFrame.getCurveControl();
                        final String key = BezierCurve.toKeyString(points);
                        BezierCurve curve = bezierCurves.get(key);
                        if (curve == null) {
                            curve = new BezierCurve(points, false);
                            bezierCurves.put(key, curve);
                        }
                        applyBezier(out, currentKeyFrame.getValue(), nextKeyFrame.getValue(), localTime,
                                currentKeyFrame.getMicroTime(), nextKeyFrame.getMicroTime(), curve
                        );
                    } else if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Wiggle) {
                        WiggleSampler curve = wiggleCurves.get(currentKeyFrame);
                        if (curve == null) {
                            curve = new WiggleSampler((int) currentKeyFrame.getCurveControl()[0], currentKeyFrame.getCurveControl()[1], new float[]{currentKeyFrame.getValue()}, 1000000);
                            wiggleCurves.put(currentKeyFrame, curve);
                        }
                        if (out != null && out.length > 0) out[0] = curve.sample(localTime)[0];
                    } else if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Random) {
                        RandomSampler curve = randomCurves.get(currentKeyFrame);
                        if (curve == null) {
                            // Only the first (t, v) pair of the control array is read, so a scalar
                            // random sampler always gets exactly one pair.
                            final float[] enn = currentKeyFrame.getCurveControl();
                            final float[] ts = new float[1];
                            final float[] vs = new float[1];
                            for (int j = 0; j < 1; j++) {
                                final int k = j * 2;
                                ts[j] = enn[k];
                                vs[j] = enn[k + 1];
                            }
                            curve = new RandomSampler(ts, vs, 1000000);
                            randomCurves.put(currentKeyFrame, curve);
                        }
                        sampleCurve(out, curve, localTime);
                    } else {
                        applyEasedLerp(out, currentKeyFrame.getValue(), nextKeyFrame.getValue(), localTime,
                                currentKeyFrame.getMicroTime(), nextKeyFrame.getMicroTime(),
                                currentKeyFrame.getFunc()
                        );
                    }
                    break;
                }
            }
            return currentIndex;
        } else { // to past
            int currentIndex = lastIndex;
            // Finds the nearest keyframe below the cursor that lies at or before localTime, then
            // re-enters with it as the cursor. That call takes the forward path and stops on its
            // first step, because the following keyframe already lies after localTime. Example:
            // times 0, 100, 200, 300, cursor 3, localTime 150 re-enters with cursor 1 and returns
            // 1.
            for (int i = lastIndex - 1; i >= 0; i--) {
                final KeyFrameValueBean currentKeyFrame = keyFrames.get(i);
                if (localTime >= currentKeyFrame.getMicroTime()) {
                    // The segment found is evaluated as when playing forward from it.
                    return interpolateValue(out, keyFrames, localTime, i);
                }
            }
            return currentIndex;
        }
    }

    /**
     * Component-wise version for multi-float values. Any value array may be null; out is then left
     * as it was, but the index is still returned. Before the first keyframe, a wiggle or random
     * first keyframe is still sampled at localTime, and any other function copies the first value.
     * After the last keyframe, the last value is copied as it is. Copies and blends cover only as
     * many components as the shortest array involved.
     */
    public static int interpolateArrayChecked(@NonNull final float[] out, @NonNull final List<KeyFrameArrayBean> keyFrames, final long localTime, final int lastIndex) {
        if (out.length == 0) return lastIndex;
        final int keyFrameCount = keyFrames.size();
        if (lastIndex < 0 || lastIndex >= keyFrameCount) return lastIndex; // invalid state
        final KeyFrameArrayBean firstKeyFrame = keyFrames.get(0);
        if (keyFrameCount == 1 || localTime < firstKeyFrame.getMicroTime()) { // out of range
            if (firstKeyFrame.getValue() != null) {
                if (EaseFunction.getFuncByIndex(firstKeyFrame.getFunc()) == EaseFunction.Wiggle) {
                    WiggleSampler curve = wiggleCurves.get(firstKeyFrame);
                    if (curve == null) {
                        // Here the wiggle sampler receives the whole value array, not a single
                        // decoded component.
                        curve = new WiggleSampler((int) firstKeyFrame.getCurveControl()[0], firstKeyFrame.getCurveControl()[1], firstKeyFrame.getValue(), 1000000);
                        wiggleCurves.put(firstKeyFrame, curve);
                    }
                    sampleCurve(out, curve, localTime);
                } else if (EaseFunction.getFuncByIndex(firstKeyFrame.getFunc()) == EaseFunction.Random) {
                    RandomSampler curve = randomCurves.get(firstKeyFrame);
                    if (curve == null) {
                        final int length = firstKeyFrame.getValue().length;
                        final float[] allControl = firstKeyFrame.getCurveControl();
                        final float[] ts = new float[firstKeyFrame.getValue().length];
                        final float[] vs = new float[firstKeyFrame.getValue().length];
                        for (int j = 0; j < length; j++) {
                            final int k = j * 2;
                            ts[j] = allControl[k];
                            vs[j] = allControl[k + 1];
                        }
                        curve = new RandomSampler(ts, vs, 1000000);
                        randomCurves.put(firstKeyFrame, curve);
                    }
                    sampleCurve(out, curve, localTime);
                } else {
                    copyArray(firstKeyFrame.getValue(), out);
                }
            }
            return 0;
        }
        final KeyFrameArrayBean lastKeyFrame = keyFrames.get(keyFrameCount - 1);
        if (localTime >= lastKeyFrame.getMicroTime()) { // out of range
            if (lastKeyFrame.getValue() != null) {
                copyArray(lastKeyFrame.getValue(), out);
            }
            return keyFrameCount - 1;
        }
        // Unlike the two methods above, this search only picks the segment, and evaluation happens
        // once after it. When a loop ends, the pair holds the last two keyframes it examined.
        int currentIndex = lastIndex;
        KeyFrameArrayBean currentKeyFrame = null;
        KeyFrameArrayBean nextKeyFrame = null;
        if (localTime >= keyFrames.get(lastIndex).getMicroTime()) { // to future
            for (int i = lastIndex; i < keyFrameCount - 1; i++) {
                currentKeyFrame = keyFrames.get(i);
                nextKeyFrame = keyFrames.get(i + 1);
                if (localTime < nextKeyFrame.getMicroTime()) {
                    currentIndex = i;
                    break;
                }
            }
        } else { // to past
            for (int i = lastIndex - 1; i >= 0; i--) {
                currentKeyFrame = keyFrames.get(i);
                nextKeyFrame = keyFrames.get(i + 1);
                if (localTime >= currentKeyFrame.getMicroTime()) {
                    currentIndex = i;
                    break;
                }
            }
        }
        // Both loops run at least once whenever this point is reached. The range checks above rule
        // out a cursor at the last keyframe for the forward scan and a cursor at 0 for the
        // backward scan.
        if (currentKeyFrame != null && nextKeyFrame != null) {
            if (currentKeyFrame.getValue() != null && nextKeyFrame.getValue() != null) {
                if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Bezier) {
                    final float[] points = currentKeyFrame.getCurveControl();
                    final String key = BezierCurve.toKeyString(points);
                    BezierCurve curve = bezierCurves.get(key);
                    if (curve == null) {
                        curve = new BezierCurve(points, false);
                        bezierCurves.put(key, curve);
                    }
                    applyBezierArrays(out, currentKeyFrame.getValue(), nextKeyFrame.getValue(), localTime,
                            currentKeyFrame.getMicroTime(), nextKeyFrame.getMicroTime(), curve
                    );
                } else if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Wiggle) {
                    WiggleSampler curve = wiggleCurves.get(currentKeyFrame);
                    if (curve == null) {
                        curve = new WiggleSampler((int) currentKeyFrame.getCurveControl()[0], currentKeyFrame.getCurveControl()[1], currentKeyFrame.getValue(), 1000000);
                        wiggleCurves.put(currentKeyFrame, curve);
                    }
                    sampleCurve(out, curve, localTime);
                } else if (EaseFunction.getFuncByIndex(currentKeyFrame.getFunc()) == EaseFunction.Random) {
                    RandomSampler curve = randomCurves.get(currentKeyFrame);
                    if (curve == null) {
                        final int length = currentKeyFrame.getValue().length;
                        final float[] allControl = currentKeyFrame.getCurveControl();
                        final float[] ts = new float[currentKeyFrame.getValue().length];
                        final float[] vs = new float[currentKeyFrame.getValue().length];
                        for (int j = 0; j < length; j++) {
                            final int k = j * 2;
                            ts[j] = allControl[k];
                            vs[j] = allControl[k + 1];
                        }
                        curve = new RandomSampler(ts, vs, 1000000);
                        randomCurves.put(currentKeyFrame, curve);
                    }
                    sampleCurve(out, curve, localTime);
                } else {
                    applyEasedLerpArrays(out, currentKeyFrame.getValue(), nextKeyFrame.getValue(), localTime,
                            currentKeyFrame.getMicroTime(), nextKeyFrame.getMicroTime(),
                            currentKeyFrame.getFunc()
                    );
                }
            }
        }
        return currentIndex;
    }

    /**
     * Copies only the overlapping prefix. For example, two floats copied into a four-float dst
     * touch only dst[0] and dst[1] and leave the rest unchanged.
     */
    private static void copyArray(@NonNull final float[] src, @NonNull final float[] dst) {
        final int copiedLength = Math.min(src.length, dst.length);
        if (copiedLength == 0) return;
        System.arraycopy(src, 0, dst, 0, copiedLength);
    }

    /**
     * lastIndex[index] is this track's cursor slot: it is read as the starting segment and then
     * overwritten with the segment found. It should start at a valid index such as 0. An
     * out-of-range value comes back unchanged, so the slot keeps it and out is never written.
     */
    public static void updateArray(@NonNull final float[] out, @NonNull final int[] lastIndex, final long localTime, @NonNull final List<KeyFrameArrayBean> keyFrames, final int index) {
        final int newIndex = interpolateArray(out, keyFrames, localTime, lastIndex[index]);
        lastIndex[index] = newIndex;
    }

    /**
     * Same slot handling as updateArray, for scalar tracks.
     */
    public static void updateValue(@NonNull final float[] out, @NonNull final int[] lastIndex, final long localTime, @NonNull final List<KeyFrameValueBean> keyFrames, final int index) {
        final int newIndex = interpolateValue(out, keyFrames, localTime, lastIndex[index]);
        lastIndex[index] = newIndex;
    }

    /**
     * Same slot handling as updateArray, for nullable multi-component tracks.
     */
    public static void updateArrayChecked(@NonNull final float[] out, @NonNull final int[] lastIndex, final long localTime, @NonNull final List<KeyFrameArrayBean> keyFrames, final int index) {
        final int newIndex = interpolateArrayChecked(out, keyFrames, localTime, lastIndex[index]);
        lastIndex[index] = newIndex;
    }

    /**
     * x is the fraction of the segment that has elapsed. With keyframes in time order, the
     * callers' search gives t1 <= t < t2, so x lies in [0, 1) and the divisor is positive.
     * Example: t1 = 0, t2 = 1000000 and t = 250000 give x = 0.25; EaseInQuad makes p = 0.0625, and
     * a = 0, b = 100 give 6.25.
     */
    private static void applyEasedLerp(@NonNull final float[] out, final float a, final float b, final long t, final long t1, final long t2, final int function) {
        float x = (t - t1) * 1f / (t2 - t1);
        float p = applyEaseFunction(x, function);
        float q = 1f - p;
        if (out != null && out.length > 0) out[0] = (a * q + b * p);
    }

    /**
     * Copies the sample's leading components into out, as many as both arrays hold. t is passed to
     * the sampler unchanged.
     */
    private static void sampleCurve(@NonNull final float[] out, @NonNull final Sampler sampler, final long t) {
        final float[] sample = sampler.sample(t);
        System.arraycopy(sample, 0, out, 0, Math.min(out.length, sample.length));
    }

    /**
     * All components share one eased weight. Only indices present in out, a and b are written, so
     * a shorter a or b leaves the tail of out as it was.
     */
    private static void applyEasedLerpArrays(@NonNull final float[] out, @NonNull final float[] a, @NonNull final float[] b, final long t, final long t1, final long t2, final int function) {
        float x = (t - t1) * 1f / (t2 - t1);
        float p = applyEaseFunction(x, function);
        float q = 1f - p;
        final int length = Math.min(Math.min(out.length, a.length), b.length);
        for (int i = 0; i < length; i++) {
            out[i] = (a[i] * q + b[i] * p);
        }
    }

    /**
     * Same blend as applyEasedLerp, except that the weight p comes from the Bezier curve evaluated
     * at the segment fraction instead of from a named ease.
     */
    private static void applyBezier(@NonNull final float[] out, final float a, final float b, final long t, final long t1, final long t2, @NonNull final BezierCurve curve) {
        float x = (t - t1) * 1f / (t2 - t1);
        float p = (float) curve.interpolate(x);
        float q = 1f - p;
        if (out != null && out.length > 0) out[0] = (a * q + b * p);
    }

    /**
     * Component-wise counterpart of applyBezier, with the same shortest-length rule as
     * applyEasedLerpArrays.
     */
    private static void applyBezierArrays(@NonNull final float[] out, @NonNull final float[] a, @NonNull final float[] b, final long t, final long t1, final long t2, @NonNull final BezierCurve curve) {
        float x = (t - t1) * 1f / (t2 - t1);
        float p = (float) curve.interpolate(x);
        float q = 1f - p;
        final int length = Math.min(Math.min(out.length, a.length), b.length);
        for (int i = 0; i < length; i++) {
            out[i] = (a[i] * q + b[i] * p);
        }
    }

    // [turns, angle]
    private static float decodeAngle(final float[] in) {
        // A null or too-short array counts as 0 degrees; otherwise whole turns are added in, so
        // [2, -30] gives 690.
        if (in == null || in.length < 2) return 0f;
        return in[0] * 360f + in[1];
    }

    /**
     * Maps the segment fraction x to a blend weight. Each named case returns 0 at x = 0 and 1 at x
     * = 1, and any other function returns x unchanged.
     */
    private static float applyEaseFunction(float x, int function) {
        switch (EaseFunction.getFuncByIndex(function)) {
            default:
                return x;
            // Example: x = 0.5 gives 1 - 0.25 = 0.75.
            case EaseOutQuad: {
                float f = 1 - x;
                return 1 - f * f;
            }
            case EaseInQuad:
                return x * x;
            case EaseInCirc:
                return 1 - (float) Math.sqrt(1 - Math.pow(x, 2));
            case EaseOutCirc:
                return (float) Math.sqrt(1 - Math.pow(x - 1, 2));
            case EaseInOutCubic:
                // The two cubic halves meet at x = 0.5, where both give 0.5; x = 0.25 gives 4 *
                // 0.015625 = 0.0625.
                if (x < 0.5f) {
                    return 4 * x * x * x;
                } else {
                    return 1 - ((float) Math.pow(-2 * x + 2, 3)) / 2;
                }
            case EaseOutCubic:
                return 1 - (float) Math.pow(1 - x, 3);
            case EaseInCubic:
                return (float) Math.pow(x, 3);
            case EaseInOutSine:
                return -(((float) Math.cos(Math.PI * x)) - 1) / 2;
            case EaseOutSine:
                return (float) Math.sin(x * Math.PI * 0.5);
            case EaseInSine:
                return 1 - (float) Math.cos(x * Math.PI * 0.5);
        }
    }

    /**
     * Sampler caches keyed by the keyframe object. Array and value keyframes are both
     * KeyFrameBeans and share these maps, and nothing in this class removes entries.
     */
    static private final HashMap<KeyFrameBean, WiggleSampler> wiggleCurves = new HashMap<>();
    static private final HashMap<KeyFrameBean, RandomSampler> randomCurves = new HashMap<>();
    static private final HashMap<String, BezierCurve> bezierCurves = new HashMap<>();
}
