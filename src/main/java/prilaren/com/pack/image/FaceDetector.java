/*
 * Checks whether a bitmap holds a face, and returns false at once unless the asset pack
 * asset_face_detector_model is ready. The pixels are copied out and the bitmap is optionally
 * recycled. The models are then loaded through FaceModelLoader, and packed RGB bytes go to
 * FaceNativeBridge.detect, whose float array decides the answer.
 */
package prilaren.com.pack.image;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import prilaren.com.pack.utils.AssetPackUtil;

public class FaceDetector {

    public static boolean containsFace(Bitmap img, boolean isRecycleOriginalBitmap) {
        if (AssetPackUtil.isAssetPackReady("asset_face_detector_model")) {
            float[] data = detectLandmarks(img, isRecycleOriginalBitmap);
            // True only for a non-null result whose first value is not below 1, so a NaN first
            // value also passes.
            return data != null && !(data[0] < 1f);
        } else {
            return false;
        }
    }

    private static float[] detectLandmarks(Bitmap bmp, boolean isRecycle) {
        if (bmp != null && !bmp.isRecycled()) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            ByteBuffer buf = ByteBuffer.allocate(width * height * 4);
            bmp.copyPixelsToBuffer(buf);
            // The pixel copy must come first, because a recycled bitmap can no longer be read.
            if (isRecycle && !bmp.isRecycled()) {
                bmp.recycle();
            }
            FaceModelLoader.loadModels();
            return FaceNativeBridge.detect(toRgbBytes(buf, width, height), width, height, 1, 0);
        } else {
            return null;
        }
    }

    //RGBA->RGB
    private static byte[] toRgbBytes(ByteBuffer buf, int width, int height) {
        buf.position(0);
        // Example: a 2x1 bitmap gives 8 RGBA bytes and 6 RGB bytes, since every fourth byte is
        // dropped.
        byte[] bytes = new byte[width * height * 3];
        int j = 0;
        for (int i = 0; i < buf.array().length / 4 && i < width * height; i++) {
            int i4 = i * 4;
            short r = (short) (buf.get(i4) & 0xFF);
            short g = (short) (buf.get(i4 + 1) & 0xFF);
            short b = (short) (buf.get(i4 + 2) & 0xFF);
            bytes[j++] = (byte) (r & 0xFF);
            bytes[j++] = (byte) (g & 0xFF);
            bytes[j++] = (byte) (b & 0xFF);
        }
        return bytes;
    }

}
