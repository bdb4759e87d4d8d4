/*
 * Sends face detection and native setup to NativeHelper according to the public static mode. The
 * mode starts at 3, so the default branch is used unless it is reassigned. detect passes the data,
 * its length, the size, ratioLevel, a value chosen from mode and orientation, w and rotation.
 * initNative calls releaseNative in mode 2 and disposeNative otherwise.
 */
package prilaren.com.pack.image;

import prilaren.com.pack.helper.NativeHelper;

public class FaceNativeBridge {

    public static int mode = 3;

    public static float[] detect(byte[] data, int width, int height, int ratioLevel, int rotation) {
        float[] pointsArray;
        // w is 1 only for rotation 1. FaceDetector passes rotation 0, which gives w 0 and the 320
        // call under the default mode.
        int w = rotation == 1 ? 1 : 0;
        switch (mode) {
            // Mode 1 makes exactly the same calls as the default branch.
            case 1:
                if (w == 1) {
                    pointsArray = NativeHelper.extractCurve(data, data.length, width, height, ratioLevel, 512, w, rotation);
                } else {
                    pointsArray = NativeHelper.extractCurve(data, data.length, width, height, ratioLevel, 320, w, rotation);
                }
                break;
            case 2:
                pointsArray = NativeHelper.extractPoints(data, data.length, width, height, ratioLevel, 2, w, rotation);
                break;
            default:
                if (w == 1) {
                    pointsArray = NativeHelper.extractCurve(data, data.length, width, height, ratioLevel, 512, w, rotation);
                } else {
                    pointsArray = NativeHelper.extractCurve(data, data.length, width, height, ratioLevel, 320, w, rotation);
                }
        }
        return pointsArray;
    }

    public static void initNative(int initLevel) {
        if (mode == 2) {
            NativeHelper.releaseNative(initLevel);
        } else {
            NativeHelper.disposeNative(initLevel);
        }
    }

}
