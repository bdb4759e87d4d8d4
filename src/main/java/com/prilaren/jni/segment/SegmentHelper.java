/*
 * Runs native segmentation on a bitmap and returns the result in a new ARGB_8888 bitmap of the
 * input's size. Each call loads two model blobs, passes them to nativeInit, processes once, and
 * then calls nativeDispose for its own mode and again with -1. Both methods are static
 * synchronized, so one init, process and dispose sequence cannot interleave with another. segment
 * reads bundled assets chosen by device score, while segmentHuman reads from an asset pack and
 * returns null when either path cannot be resolved.
 */
package com.prilaren.jni.segment;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.image.format.PixelFormat;

import com.prilaren.utils.EncryptShaderUtil;

import prilaren.com.pack.utils.PerformanceUtil;
import prilaren.com.pack.utils.AssetPackUtil;

public class SegmentHelper {
    static {
        System.loadLibrary("gzysegment");
    }
    public static synchronized Bitmap segment(Bitmap input) {
        byte[] data1;
        byte[] data2;
        int thread_num;

        // Scores above 1.2 pick the first model pair with 5 threads; a score of 1.2 or less picks
        // the second pair with 8 threads.
        if (PerformanceUtil.getDeviceScore() > 1.2){
            data1 = EncryptShaderUtil.instance.getBinFromAsset("model/c06f6eb.dat");
            data2 = EncryptShaderUtil.instance.getBinFromAsset("model/209e1599d.dat");
            thread_num = 5;
        } else {
            data1 = EncryptShaderUtil.instance.getBinFromAsset("model/8193d2f.dat");
            data2 = EncryptShaderUtil.instance.getBinFromAsset("model/eac424d61.dat");
            thread_num = 8;
        }

        // This uses mode 1, and the same number is disposed after processing.
        nativeInit(data1, data2,1, thread_num);

        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        // thread_num is passed both as the thread count at init and in the level position here.
        nativeProcessCommon(input, input.getWidth(), input.getHeight(), output, output.getWidth(), output.getHeight(), PixelFormat.PIXEL_RGBA.getId(), thread_num, true);

        nativeDispose(1);
        nativeDispose(-1);

        return output;
    }

    public static synchronized Bitmap segmentHuman(Bitmap input) {
        String path1 = AssetPackUtil.getAssetPackPath("asset_cutout_model", "model/fdacca5.dat");
        String path2 = AssetPackUtil.getAssetPackPath("asset_cutout_model", "model/6cd63804c.dat");
        // If either path is null or empty, the method returns null before any model bytes are read
        // or any native call is made.
        if (TextUtils.isEmpty(path1)|| TextUtils.isEmpty(path2)) {
            return null;
        }
        byte[] data1 = EncryptShaderUtil.instance.getBinFromFullPath(path1);
        byte[] data2 = EncryptShaderUtil.instance.getBinFromFullPath(path2);
        int thread_num = 10;
        nativeInit(data1, data2,2, thread_num);

        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        int[] roi = new int[]{};
        // This passes an empty ROI array, a resize size of 512, color -1, segLevel 10 and no face
        // output.
        nativeProcessHuman(input, input.getWidth(), input.getHeight(), output, output.getWidth(), output.getHeight(), roi, PixelFormat.PIXEL_RGBA.getId(), 512, -1,10, false);

        // Mode 2 is disposed first, then -1, in the same order as segment.
        nativeDispose(2);
        nativeDispose(-1);

        return output;

    }

    public static native boolean nativeInit(byte[] data1, byte[] data2, int segmentMode, int threadNum);
    public static native void nativeProcessCommon(Object inBitmap,int inWidth,int inHeight,Object maskBitmap,int maskWidth,int maskHeight, int format, int level, boolean closeAlpha);
    public static native void nativeProcessHuman(Object inBitmap, int inWidth, int inHeight, Object maskBitmap, int maskWidth, int maskHeight,
                                                 int[] roiRect, int format, int resizeSmallSize, int color, int segLevel, boolean outputFace);
    public static native void nativeDispose(int action);
}
