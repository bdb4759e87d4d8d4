/*
 * Static Android bitmap helpers that decode images from file paths, assets, raw resources or
 * content URIs at a bounded size, and that flip, rotate, scale, crop, trim, measure, compose and
 * save bitmaps. Decoding first reads only the bounds, with EXIF rotation swapping width and height
 * for file paths. It then derives an inSampleSize plus a density ratio from the requested box or
 * area, decodes, and can scale the result through scaleBitmapWithMode. Many transforms return a
 * new bitmap and recycle their input, either always or when a recycleSource flag is set, so a
 * bitmap must not be used after it is passed in. The save helpers pick the compression format from
 * the file extension, and saveToGallery writes a file plus a media scan broadcast before Android Q
 * or inserts into MediaStore from Q on.
 */
package prilaren.com.pack.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;

import androidx.annotation.Nullable;

import app.util.AspectUtil;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.Pos;
import com.prilaren.vavcomposition.utils.entity.Size2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.ClipPos;

import com.mockupfor.everything.R;

/**
 * All members are static; inputs beyond the arguments come from App.appContext for resources and
 * content URIs and from AssetHelper.instance for assets.
 */
public class BitmapUtil {

    /**
     * Chooses how scaleBitmapWithMode maps a source into a target box. FIT_CENTER scales so the
     * whole image fits inside. CENTER_CROP, START_CROP and END_CROP scale so the box is covered,
     * then cut the overflow from the middle, the top-left or the bottom-right. FIT_XY stretches to
     * the exact size and ignores aspect.
     */
    public enum ScaleMode {
        FIT_CENTER,
        CENTER_CROP,
        START_CROP,
        END_CROP,
        FIT_XY
    }

    /**
     * Mirror axes that transformBitmapScaled applies by negating the matching scale factor; NONE
     * adds no scale at all, so flipRateX and flipRateY are ignored with it.
     */
    public enum Flip {
        NONE,
        HORIZONTAL,
        VERTICAL,
        HORIZONTAL_VERTICAL
    }

    public enum Side {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        ALL
    }

    /**
     * True only for a non-null bitmap that has not been recycled; the helpers here recycle inputs
     * freely, so check before reusing one.
     */
    public static boolean isUsable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Flip and rotate at unit scale; the source is recycled whenever transformBitmapScaled
     * produces a different bitmap.
     */
    public static Bitmap transformBitmap(Bitmap source, Flip flip, int rotate) {
        return transformBitmapScaled(source,flip,rotate,1.0F,1.0F);
    }

    /**
     * flip and rotate image
     *
     * @param source          the source bitmap
     * @param flip            flip mode
     * @param rotate          rotate degree
     * @param flipRateX       horizontal scale
     * @param flipRateY       vertical scale
     * @return transformed bitmap
     */
    public static Bitmap transformBitmapScaled(Bitmap source, Flip flip, int rotate, float flipRateX, float flipRateY) {
        // Null or empty input is handed straight back, so callers can get null out of this method.
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        // Multiples of 360 leave the matrix untouched. Rotation is posted first, so the flip scale
        // acts on the already rotated image: 90 degrees plus HORIZONTAL mirrors the rotated result
        // left to right.
        if (rotate % 360 != 0) {
            matrix.postRotate(rotate);
        }
        // Negative factors mirror along that axis while the rates set the size, e.g. HORIZONTAL
        // with rates 0.5 and 0.5 gives a half-size, left-right mirrored image.
        switch (flip) {
            case HORIZONTAL:
                matrix.postScale(-flipRateX, flipRateY);
                break;
            case VERTICAL:
                matrix.postScale(flipRateX, -flipRateY);
                break;
            case HORIZONTAL_VERTICAL:
                matrix.postScale(-flipRateX, -flipRateY);
                break;
        }
        Bitmap converted = null;
        try {
            // createBitmap with a matrix sizes the result to the transformed bounds, so a 90
            // degree turn of a 400x300 source yields 300x400; filtering smooths the rotation and
            // scaling.
            converted = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError error) {
            // On out of memory the user sees a toast and converted stays null, so the method falls
            // back to returning the untouched source.
            System.gc();
            ToastUtil.showRes(com.mockupfor.everything.R.string.MemoryLimited);
            LogUtil.error("BitmapUtil", "convert: ", error);
        }
        if (converted == null) {
            converted = source;
        }
        // createBitmap can hand back the source itself for an identity transform, and recycling it
        // then would destroy the result; so the source is recycled only when a distinct bitmap was
        // made.
        if (source != converted) {
            source.recycle();
        }
        return converted;
    }

    /**
     * Stretches to exactly targetWidth by targetHeight without keeping aspect; filtering is off,
     * so pixels are picked rather than blended. The source is recycled only when recycleSource is
     * set and a new bitmap was made.
     */
    public static Bitmap scaleBitmap(Bitmap source, int targetWidth, int targetHeight, boolean recycleSource) {
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return source;
        }
        Bitmap converted = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        if (recycleSource && source != converted) {
            source.recycle();
        }
        return converted;
    }

    public static Bitmap cropBitmap(Bitmap source, int srcX, int srcY, int cropWidth, int cropHeight, boolean recycleSource) {
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return source;
        }
        // The rectangle is clamped into the bitmap: a negative origin becomes 0 and an extent past
        // the edge is cut, e.g. width 100, srcX 80 and cropWidth 50 give cropWidth 20. A srcX at
        // or past the right edge leaves a non-positive width, which createBitmap rejects with an
        // exception.
        if (srcX < 0) {
            srcX = 0;
        }
        if (srcX + cropWidth > source.getWidth()) {
            cropWidth = source.getWidth() - srcX;
        }
        if (srcY < 0) {
            srcY = 0;
        }
        if (srcY + cropHeight > source.getHeight()) {
            cropHeight = source.getHeight() - srcY;
        }
        Bitmap cropped = Bitmap.createBitmap(source, srcX, srcY, cropWidth, cropHeight);
        // Recycling is skipped when createBitmap returned the source itself, as it can for a
        // full-size crop of an immutable bitmap.
        if (source != cropped && recycleSource) {
            source.recycle();
        }
        return cropped;
    }

    // 清除四周完全透明的边
    public static Bitmap trimBitmap(Bitmap bitmap, @Nullable GeometryUtils.FloatRect cropGlRect) {
        // Passes recycleSource true, so the input is recycled whenever the returned value is not
        // the same bitmap, including when null is returned.
        return trimBitmapWithBounds(bitmap, cropGlRect, true);
    }

    /**
     * Finds the first and last rows and columns holding any pixel whose ARGB value is not exactly
     * 0 and crops to them. When cropGlRect is given, the kept origin and size go to
     * cropGlRect.init. Each edge is found by reading a whole row or column and comparing it with
     * an all-zero array, so a transparent pixel with non-zero colour bits still counts as content.
     */
    public static Bitmap trimBitmapWithBounds(Bitmap bmp, @Nullable GeometryUtils.FloatRect cropGlRect, boolean recycleSource) {
        if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
            return bmp;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        int top = 0;
        int bottom = h;

        // up edge
        int[] line = new int[w];
        int[] blank = new int[w];
        Arrays.fill(blank, 0);
        // Scans downward for the first row with content; if every row is blank, top stays 0.
        for (int i = 0; i < h; i++) {
            bmp.getPixels(line, 0, w, 0, i, w, 1);
            if (!Arrays.equals(blank, line)) {
                top = i;
                break;
            }
        }
        // down edge
        for (int i = h - 1; i > top; i--) {
            // Scans upward but stops above top; if no row below top has content, bottom keeps h
            // instead of a row index.
            bmp.getPixels(line, 0, w, 0, i, w, 1);
            if (!Arrays.equals(blank, line)) {
                bottom = i;
                break;
            }
        }

        int left = 0;
        int right = w;

        // Column scans need fresh buffers of length h, because one column holds h pixels.
        line = new int[h];
        blank = new int[h];
        Arrays.fill(blank, 0);
        // left edge
        for (int i = 0; i < w; i++) {
            // Width 1 and stride 1 read a single column of h pixels into line.
            bmp.getPixels(line, 0, 1, i, 0, 1, h);
            if (!Arrays.equals(blank, line)) {
                left = i;
                break;
            }
        }
        // right edge
        for (int i = w - 1; i > left; i--) {
            // As with bottom, right keeps w when no column to the right of left has content; left
            // likewise stays 0 when no column has content.
            bmp.getPixels(line, 0, 1, i, 0, 1, h);
            if (!Arrays.equals(blank, line)) {
                right = i;
                break;
            }
        }

        try {
            // The no-change branch is reached only when bottom and right kept their values h and w
            // while top and left are 0, e.g. a fully transparent bitmap or one whose only non-zero
            // pixel is at (0, 0). converted is then null, so null is returned and bmp is recycled
            // if recycleSource is set.
            Bitmap converted;
            // 无需转换
            if (top == 0
                    && left == 0
                    && right == bmp.getWidth()
                    && bottom == bmp.getHeight()) {
                if (cropGlRect != null) {
                    cropGlRect.init(0, 0, right, bottom);
                }
                converted = null;
            } else {
                // right and bottom are inclusive indices here, hence the +1: content in rows
                // 10..69 and columns 20..59 of a 100x80 bitmap gives a 40x60 crop starting at (20,
                // 10).
                int cropWidth = right - left + 1;
                int cropHeight = bottom - top + 1;
                converted = Bitmap.createBitmap(bmp, left, top, cropWidth, cropHeight);
                if (cropGlRect != null) {
                    cropGlRect.init(left, top, cropWidth, cropHeight);
                }
            }
            // Both branches return converted; the check only decides whether bmp may be recycled,
            // which must not happen when createBitmap handed back bmp itself.
            if (bmp != converted) {
                if (!bmp.isRecycled() && recycleSource) {
                    bmp.recycle();
                }
                return converted;
            } else {
                return converted;
            }
        } catch (Exception e) {
            // Any failure, such as createBitmap rejecting a region that runs past the bitmap,
            // yields null, and bmp is not recycled on this path.
            e.printStackTrace();
            return null;
        }
    }


    // fileSource 0: 文件路径 1: assets 2: raw 资源 id
    public static BitmapFactory.Options decodeBoundsWithSource(String source, int fileSource) {
        // With inJustDecodeBounds the decoders fill only the out fields such as outWidth and
        // outHeight and normally return null, so no pixel memory is allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        switch (fileSource) {
            case 0:
                bitmap = BitmapFactory.decodeFile(source, options);
                // For file paths the reported size matches the displayed orientation: a 4000x3000
                // photo tagged with a 90 or 270 degree EXIF rotation reports 3000x4000. Assets and
                // resources get no swap.
                if (readExifRotation(source) % 180 != 0) {
                    int s = options.outHeight;
                    options.outHeight = options.outWidth;
                    options.outWidth = s;
                }
                break;
            case 1:
                // Mode 1 reads bounds from an asset stream opened through AssetHelper.
                InputStream inputStream = AssetHelper.instance.openAsset(source);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                break;
            case 2:
                // Mode 2 expects source to hold an integer resource id; a non-numeric string makes
                // Integer.parseInt throw NumberFormatException, which is not caught here.
                bitmap = BitmapFactory.decodeResource(
                        App.appContext.getResources(),
                        Integer.parseInt(source),
                        options);
                break;
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Reset so that the same options object can carry sampling fields into a real decode, as
        // decodeFileWithOptions does.
        options.inJustDecodeBounds = false;
        return options;
    }

    public static Size getImageSize(String source) {
        // Size of a file-path image in displayed orientation, read without decoding pixels.
        return getImageSizeByMode(source, 0);
    }

    public static Size getImageSizeByMode(String source, int mode) {
        BitmapFactory.Options options = decodeBoundsWithSource(source, mode);
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * 是否包含透明点
     */
    public static boolean hasTransparentPixelsAtPath(String source) {
        // Any pixel with zero alpha makes this true; a path that fails to decode yields ratio 1.0
        // and therefore also true.
        float radio = transparentRatioAtPath(source);
        return radio > 0;
    }

    public static boolean hasTransparentPixels(Bitmap bmp) {
        float radio = transparentRatio(bmp,false);
        return radio > 0;
    }

    /**
     * 测量透明像素点比例
     * */

    public static float transparentRatioAtPath(String path) {
        // Images larger than 100 pixels on either side are decoded through decodeSampled to fit a
        // 100x100 box, so at most about 10,000 pixels are measured; smaller ones are decoded as
        // they are.
        BitmapFactory.Options options = decodeBounds(path);
        Bitmap bitmap;
        if (options.outHeight > 100 || options.outWidth > 100) {
            bitmap = decodeSampled(path, 100, 100);
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return transparentRatio(bitmap, true);
    }

    /**
     * Returns the fraction of pixels with zero alpha, from 0 to 1, measured on a copy scaled to
     * fit 100x100 when the input is larger. A null bitmap counts as fully transparent (1.0).
     */
    public static float transparentRatio(Bitmap bmp, boolean recycle) {
        if (bmp == null) {
            return 1.0f;
        }
        Bitmap bitmap;
        // scaleToFit is called with recycleSource false, so bmp survives and the copy is a
        // separate bitmap.
        if (bmp.getWidth() > 100 || bmp.getHeight() > 100) {
            bitmap = scaleToFit(bmp, 100, 100, false);
        } else {
            bitmap = bmp;
        }
        if (bitmap == null) return 1.0f;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int num = 0;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // The arithmetic shift leaves the sign-extended alpha byte, which is 0 exactly
                // when alpha is 0; any other alpha gives a non-zero value, negative for alpha 128
                // and above.
                if (bitmap.getPixel(x, y) >> 24 == 0) {
                    num++;
                }
            }
        }
        // Only a downscaled copy made here is recycled; bmp itself is never recycled by this
        // method, whatever recycle says.
        if (recycle) {
            if (!bitmap.isRecycled() && bitmap != bmp) {
                bitmap.recycle();
            }
        }
        // e.g. a 10x10 bitmap with 25 fully transparent pixels gives 0.25.
        return num * 1.0f / (w * h);
    }

    /**
     * 判断无效图
     * */

    public static boolean isNearlyBlankAtPath(String path) {
        // Decoded the same way as in transparentRatioAtPath, capped to fit 100x100.
        BitmapFactory.Options options = decodeBounds(path);
        Bitmap bitmap;
        if (options.outHeight > 100 || options.outWidth > 100) {
            bitmap = decodeSampled(path, 100, 100);
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        // A path that cannot be decoded counts as not blank.
        if (bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int num = 0;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts as ink only if it is not fully transparent and each of red, green
                // and blue is below 250; near-white and transparent pixels are background.
                if (pixel >> 24 != 0) {
                    if (Color.red(pixel) < 250 && Color.green(pixel) < 250 && Color.blue(pixel) < 250) {
                        num++;
                    }
                }
            }
        }
        recycleSafely(bitmap);
        // Blank when under 5% of pixels are ink: for a 100x100 sample, 499 ink pixels or fewer
        // returns true and 500 returns false.
        if (num * 1.0f / (bitmap.getWidth() * bitmap.getHeight()) < 0.05f) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 检测是否满色
     * */

    public static boolean isPureColor(Bitmap bitmap, int color, int maxLenTest) {
        // A null or recycled input is never pure.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            Bitmap sample = bitmap;
            // With maxLenTest of 0 or less every pixel is tested. Otherwise a long side above
            // maxLenTest is scaled down first, e.g. 400x200 with maxLenTest 100 gives rate 0.25
            // and a 100x50 sample.
            if (maxLenTest > 0) {
                float longSide = Math.max(w, h);
                if (maxLenTest < longSide) {
                    float rate = maxLenTest / longSide;
                    // Unfiltered scaling picks source pixels instead of blending neighbours, so a
                    // pure image stays pure after sampling.
                    sample = Bitmap.createScaledBitmap(bitmap, (int) (w * rate), (int) (h * rate), false);
                }
            }

            w = sample.getWidth();
            h = sample.getHeight();

            boolean fullColor = true;
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    // The whole ARGB int must match, alpha included; the first mismatch ends both
                    // loops.
                    if (sample.getPixel(x, y) != color) {
                        fullColor = false;
                        break;
                    }
                }
                if (!fullColor) break;
            }
            if (sample != bitmap) {
                sample.recycle();
            }
            return fullColor;
        } catch (Throwable throwable) {
            // Any failure, including an out-of-memory while sampling, is logged and reported as
            // not pure.
            LogUtil.log("BitmapUtil", "isPureColor: " + throwable);
            return false;
        }
    }

    public static boolean isFullyTransparent(Bitmap bitmap, int maxLenTest) {
        // Checks every sampled pixel against ARGB value 0, which is transparent black.
        return isPureColor(bitmap, 0, maxLenTest);
    }

    /**
     * 判断header是否为png
     * */
    public static boolean isPngHeader(byte[] bytes) {
        // Fewer than eight bytes can never match; otherwise the first eight bytes must equal the
        // fixed PNG signature, and anything after them is ignored.
        if (bytes.length < 8) return false;

        return bytes[0] == (byte) 0x89
                && bytes[1] == (byte) 0x50
                && bytes[2] == (byte) 0x4E
                && bytes[3] == (byte) 0x47
                && bytes[4] == (byte) 0x0D
                && bytes[5] == (byte) 0x0A
                && bytes[6] == (byte) 0x1A
                && bytes[7] == (byte) 0x0A;
    }

    public static Bitmap captureView(View view) {
        // A view that has not been laid out, with zero width or height, cannot be captured and
        // yields null.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The capture holds what the view draws at its current size, in ARGB_8888.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap flipHorizontal(Bitmap bmp) {
        return transformBitmap(bmp, BitmapUtil.Flip.HORIZONTAL, 0);
    }

    public static Bitmap flipVertical(Bitmap bmp) {
        return transformBitmap(bmp, BitmapUtil.Flip.VERTICAL, 0);
    }

    public static Bitmap rotate(Bitmap bmp, int degrees) {
        // Like flipHorizontal and flipVertical, this recycles bmp whenever a new bitmap is
        // produced.
        return transformBitmap(bmp, Flip.NONE, degrees);
    }

    /**
     * 保存本地
     * */

    /**
     * write bitmap to destination file
     * the file format depends on the name
     *
     * @param bitmap bmp data
     * @param path   save path, with ext name specifying the format
     * @return true on success, false on failure
     */
    public static boolean writeToFile(Bitmap bitmap, String path) {
        // Quality 100 and no forced alpha: the format comes from the extension, with JPEG for
        // anything that is not webp or png.
        return writeToFileWithQuality(bitmap, path, 100);
    }

    public static boolean writeToFileWithQuality(Bitmap bitmap, String path, int quality) {
        return writeToFileAlpha(bitmap, path, quality, false);
    }

    public static boolean writeToFileAlpha(Bitmap bitmap, String path, boolean useAlpha) {
        return writeToFileAlpha(bitmap, path, 100, useAlpha);
    }

    /**
     * @param useAlpha use alpha channel when save PNG
     */
    public static boolean writeToFileAlpha(Bitmap bitmap, String path, int quality, boolean useAlpha) {
        // Returns false for a null or recycled bitmap before touching the file system.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        File destFile = new File(path);
        File parentFile = destFile.getParentFile();
        // Parent directories and the file are created first; a createNewFile failure is only
        // printed, and opening the FileOutputStream below then decides the outcome.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            Bitmap.CompressFormat format;
            // useAlpha forces PNG whatever the extension, so photo.jpg would then hold PNG data;
            // setHasAlpha(true) keeps the alpha channel in the output.
            if (useAlpha) {
                bitmap.setHasAlpha(true);
                format = Bitmap.CompressFormat.PNG;
            } else {
                // jpg and every unlisted extension map to JPEG, which has no alpha; webp and png
                // map to their own formats.
                switch (FileUtils.getExtension(path)) {
                    case "jpg":
                    default:
                        format = Bitmap.CompressFormat.JPEG;
                        break;
                    case "webp":
                        format = Bitmap.CompressFormat.WEBP;
                        break;
                    case "png":
                        bitmap.setHasAlpha(true);
                        format = Bitmap.CompressFormat.PNG;
                        break;
                }
            }
            // PNG is lossless and ignores quality; for JPEG and WEBP, 100 means highest quality.
            // True below means the stream was opened, written and closed without an IOException.
            bitmap.compress(format, quality, fos);
            fos.close();
            return true;
        } catch (IOException e) {
            LogUtil.error("BitmapUtil", "writeBitmapToFile: ", e);
            return false;
        }
    }


    public static boolean saveToPath(Bitmap bitmap, String path) {
        // Unlike writeToFile, unknown extensions fall back to PNG here, and jpeg is accepted
        // alongside jpg.
        return saveBitmapToPath(bitmap, path, 100);
    }

    public static boolean saveBitmapToPath(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File destFile = new File(path);
        File parentFile = destFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            Bitmap.CompressFormat format;
            switch (FileUtils.getExtension(path)) {
                case "png":
                    bitmap.setHasAlpha(true);
                    format = Bitmap.CompressFormat.PNG;
                    break;
                case "jpeg":
                case "jpg":
                    format = Bitmap.CompressFormat.JPEG;
                    break;
                case "webp":
                    format = Bitmap.CompressFormat.WEBP;
                    break;
                default:
                    bitmap.setHasAlpha(true);
                    format = Bitmap.CompressFormat.PNG;
                    break;
            }
            bitmap.compress(format, quality, fos);
            fos.close();
            return true;
        } catch (IOException e) {
            LogUtil.error("BitmapUtil", "saveBitmapAtPath: ", e);
            return false;
        }
    }


    /**
     * @param directory directory prefix of the file
     * @param fileName  file name, its extension selects the format
     * @return true on success
     */
    public static boolean saveToGallery(Context context, Bitmap bitmap, String directory, String fileName) {

        // Before Android Q the image is written straight to directory plus fileName, and a media
        // scan broadcast makes it visible in the gallery. False is returned if writing fails or
        // the file is missing afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                // The two strings are joined as they are, so a directory without a trailing
                // separator merges its last folder name into the file name.
                File file = new File(directory + fileName);
                FileUtils.createParentDirs(file);
                if (writeToFile(bitmap, file.getAbsolutePath()) && file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file));
                    context.sendBroadcast(intent);
                    return true;
                }
            } catch (Exception e) {
                LogUtil.error("BitmapUtil", "saveImageToGallery: writeBitmapToFile", e);
            }
            return false;
        }

        // From Android Q on, a MediaStore row is inserted first and the pixels are then streamed
        // into the URI it returns; directory is not used on this path.
        Uri url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        String ext = FileUtils.getExtension(fileName);
        // The MIME type follows the extension of fileName, and the same extension picks the
        // compression format below, so the two agree; anything other than png or webp is stored as
        // JPEG.
        switch (ext) {
            case "png":
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                break;
            case "webp":
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/webp");
                break;
            default:
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                break;
        }
        // Files land under DCIM in a folder named by the app_name string resource.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + context.getString(R.string.app_name));
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());

        Uri uri = null;
        try {
            // A failed insert is logged and leaves uri null, which returns false.
            uri = context.getContentResolver().insert(url, values);
        } catch (Exception e) {
            LogUtil.error("BitmapUtil", "saveImageToGallery: insert", e);
        }
        if (uri == null) {
            return false;
        }
        OutputStream outputStream = null;
        try {
            // Quality is fixed at 100; the finally block closes the stream whether or not writing
            // succeeded.
            outputStream = context.getContentResolver().openOutputStream(uri);
            switch (ext) {
                case "png":
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    break;
                case "webp":
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream);
                    break;
                default:
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    break;
            }
        } catch (Exception e) {
            LogUtil.error("BitmapUtil", "saveImageToGallery: openOutputStream", e);
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Null and already-recycled bitmaps are ignored, so calling this twice on the same bitmap does
     * nothing the second time.
     */
    public static void recycleSafely(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void recycleAndGc(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // System.gc is requested only when this call actually recycled the bitmap.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    @Nullable
    public static Bitmap decodeSampled(String path, int outMaxWidth, int outMaxHeight) {
        // File path, fitted inside the box with FIT_CENTER.
        return decodeSampledWithMode(path, 0, outMaxWidth, outMaxHeight);
    }

    @Nullable
    public static Bitmap decodeSampledWithMode(String source, int fileSource, int outMaxWidth, int outMaxHeight) {
        // fileSource uses the same codes as decodeBoundsWithSource, and no mutable bitmap is
        // requested.
        return decodeFileWithOptions(source, fileSource, outMaxWidth, outMaxHeight, ScaleMode.FIT_CENTER, false);
    }

    @Nullable
    public static Bitmap decodeWithScaleMode(String source, int fileSource, int outMaxWidth, int outMaxHeight, ScaleMode scaleMode) {
        return decodeFileWithOptions(source, fileSource, outMaxWidth, outMaxHeight, scaleMode, false);
    }

    /**
     * Decodes in two stages: a coarse integer inSampleSize from the bounds, then a density ratio
     * so the pixel count does not exceed outMaxWidth times outMaxHeight. When a box is given, the
     * result is then scaled into it with scaleMode. A box side of 0 decodes at full size and skips
     * the final scaling. A failed decode, including out of memory (which also shows a toast),
     * returns null.
     */
    @Nullable
    public static Bitmap decodeFileWithOptions(String source, int fileSource, int outMaxWidth, int outMaxHeight, ScaleMode scaleMode, boolean opsMutable) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = decodeBoundsWithSource(source, fileSource);
        // calculateInSampleSize divides by the box sides, so it is called only when both are
        // positive.
        if (outMaxWidth > 0 && outMaxHeight > 0) {
            options.inSampleSize = calculateInSampleSize(options, outMaxWidth, outMaxHeight);
        } else {
            options.inSampleSize = 1;
        }
        // 超过目标面积时通过密度比例缩小解码
        int originSize = (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize);
        // originSize is computed as if the sample size were applied exactly. Bounds 4000x3000 and
        // a 1000x1000 box give inSampleSize 3 and originSize 1333*1000 = 1,333,000, which exceeds
        // 1,000,000, so rate is about 0.75 and densityRatio about 0.866.
        double densityRatio = 1.0;
        int targetSize = outMaxHeight * outMaxWidth;
        if (targetSize > 0 && originSize > targetSize) {
            double rate = targetSize * 1.0 / originSize;
            densityRatio = (float) Math.sqrt(rate);
        }

        // BitmapFactory scales the decoded image by inTargetDensity / inDensity, and a large
        // inDensity lets the ratio take fine steps: densityRatio 0.866 gives inTargetDensity about
        // 866,000. With densityRatio 1.0 both are equal and no density scaling happens.
        options.inDensity = 1_000_000;
        options.inTargetDensity = (int) (options.inDensity * densityRatio);

        // 可修改
        if (opsMutable) {
            // inMutable asks the decoder for a bitmap whose pixels can be changed; the later
            // scaling step may replace it with a new bitmap.
            options.inMutable = true;
        }

        try {
            switch (fileSource) {
                case 0:
                    // The second swap puts the stored orientation back into outWidth and outHeight
                    // before decoding. An image with a 90 or 270 degree EXIF tag is turned upright
                    // by rotateByExif afterwards, which recycles the unrotated decode.
                    int exifRotation = readExifRotation(source);
                    if (exifRotation % 180 != 0) {
                        int s = options.outHeight;
                        options.outHeight = options.outWidth;
                        options.outWidth = s;
                    }
                    bitmap = BitmapFactory.decodeFile(source, options);
                    if (exifRotation % 180 != 0) {
                        bitmap = rotateByExif(bitmap, source);
                    }
                    break;
                case 1:
                    InputStream inputStream = AssetHelper.instance.openAsset(source);
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    break;
                case 2:
                    bitmap = BitmapFactory.decodeResource(
                            App.appContext.getResources(),
                            Integer.parseInt(source),
                            options);
                    break;
            }
        } catch (OutOfMemoryError error) {
            System.gc();
            ToastUtil.showRes(com.mockupfor.everything.R.string.MemoryLimited);
            LogUtil.error("BitmapUtil", "decodeBitmap: ", error);
        } catch (Exception e) {
            LogUtil.error("BitmapUtil", "decodeBitmap: ", e);
        }

        if (bitmap == null) {
            LogUtil.log("BitmapUtil", "decodeFile: decode failed.???" + source + " " + targetSize + " " + densityRatio);
            return null;
        }

        // DENSITY_NONE keeps Canvas and drawables from rescaling the bitmap again by screen
        // density; the density fields above served only to scale the decode.
        bitmap.setDensity(Bitmap.DENSITY_NONE);

        // The fit uses scaleWithRecycle, so the intermediate decode is recycled when a new bitmap
        // comes back; for the 4000x3000 case above FIT_CENTER ends at 1000x750.
        if (targetSize>0){
            bitmap = scaleWithRecycle(bitmap, outMaxWidth, outMaxHeight, scaleMode);
            return bitmap;
        }
        return bitmap;
    }

    @Nullable
    public static Bitmap decodeFileFit(String path, int outMaxWidth, int outMaxHeight, ScaleMode scaleMode) {
        return decodeWithScaleMode(path, 0, outMaxWidth, outMaxHeight, scaleMode);
    }


    @Nullable
    public static Bitmap decodeFile(String path) {
        // No box: a full-resolution decode of a file path, turned upright for 90 and 270 degree
        // EXIF tags.
        return decodeSampledWithMode(path, 0, 0, 0);
    }

    /**
     * 最大面积限制
     * */

    public static Bitmap decodeFileLimit(String thePath, int maxArea, boolean rotateExif) {
        // Decodes a file path or content URI so that its pixel count stays near maxArea, then can
        // apply the EXIF rotation. A missing path, an unreadable descriptor and a failed decode
        // all return null.
        if (TextUtils.isEmpty(thePath) || !FileUtil.fileExists(thePath)) {
            Log.e("BitmapUtil", "decodeFileLimit: 文件不存在 path->" + thePath);
            return null;
        }
        /* 第一次解析将inJustDecodeBounds设置为true，来获取图片大小 */
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds are read through a ContentResolver file descriptor when FileUtils.isLocalUri
        // accepts the string, and otherwise from a plain file decode.
        if (prilaren.com.pack.utils.FileUtils.isLocalUri(thePath)) {
            ContentResolver contentResolver = App.appContext.getContentResolver();
            Uri uri = Uri.parse(thePath);
            try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r")) {
                if (descriptor == null) {
                    return null;
                }
                BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            } catch (FileNotFoundException e) {
                Log.e("BitmapUtil", "decodeFileLimit: ", e);
                return null;
            } catch (IOException e) {
                Log.e("BitmapUtil", "decodeFileLimit: ", e);
                return null;
            }
        } else {
            BitmapFactory.decodeFile(thePath, options);
        }
        options.inJustDecodeBounds = false;
        // The box for the sample size comes from AspectUtil.fitSize with maxArea and the image
        // aspect.
        Size2 size = AspectUtil.fitSize(maxArea, options.outWidth * 1.0f / options.outHeight);
        // The sample size is the coarse step toward that box; the density ratio below trims the
        // rest.
        options.inSampleSize = calculateInSampleSize(options, size.width, size.height);
        // 超过最大面积时通过密度比例缩小解码
        int originSize = (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize);
        int targetSize = maxArea;
        double densityRatio = 1.0;
        // Same density technique as decodeFileWithOptions, measured against maxArea: a sample size
        // of 3 on a 4000x3000 image gives originSize 1,333,000 against maxArea 1,000,000 and
        // densityRatio about 0.866. A maxArea of 0 or less disables it.
        if (maxArea > 0 && originSize > targetSize) {
            double rate = targetSize * 1.0 / originSize;
            densityRatio = (float) Math.sqrt(rate);
        }
        options.inDensity = 1_000_000;
        options.inTargetDensity = (int) (options.inDensity * densityRatio);
        Bitmap bitmap = null;
        // The decode path is chosen with FileUtil.isContentUri, a separate check from the bounds
        // step; a null descriptor or any exception returns null.
        if (FileUtil.isContentUri(thePath)) {
            Uri uri = Uri.parse(thePath);
            try (ParcelFileDescriptor parcelFileDescriptor = App.appContext.getContentResolver().openFileDescriptor(uri, "r"); // 获取uri 的FileDescription
            ) {
                if (parcelFileDescriptor != null) {
                    bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options); // 解析bitmap
                } else {
                    Log.e("BitmapUtil", "decodeFileLimit: parcelFileDescriptor null");
                    return null;
                }
            } catch (Exception e) {
                Log.e("BitmapUtil", "decodeFileLimit: ", e);
                return null;
            }
        } else {
            bitmap = BitmapFactory.decodeFile(thePath, options);
        }
        if (bitmap == null) {
            Log.e("BitmapUtil", "decodeFileLimit: decode failed.???" + thePath + " " + maxArea + " " + densityRatio);
            return null;
        }
        bitmap.setDensity(Bitmap.DENSITY_NONE);

        // Every non-zero EXIF rotation is applied here, 180 included; the unrotated decode is
        // recycled once the rotated copy exists.
        if (rotateExif) {
            int rotation = readExifRotation(thePath);
            if (rotation != 0) {
                Matrix tMatrix = new Matrix();
                tMatrix.setRotate(rotation);
                Bitmap unrotated = bitmap;
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), tMatrix, true);
                recycleSafely(unrotated);
            }
        }
        return bitmap;
    }

    public static Bitmap clipBitmap(Bitmap bitmap, ClipPos clipPos) {
        // switchToPos converts the ClipPos for this bitmap size; the output bitmap takes its width
        // from wi() and its height from hi() of the result.
        Pos clipInfo = clipPos.switchToPos(bitmap.getWidth(), bitmap.getHeight());
        Bitmap resultBmp = Bitmap.createBitmap(clipInfo.wi(), clipInfo.hi(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBmp);
        Matrix matrix = new Matrix();
        // The rotation by minus r about the source centre is applied first, then the translation
        // by minus x and minus y, so point (x, y) of the rotated source lands at the output
        // origin.
        matrix.postRotate(-clipInfo.r, bitmap.getWidth() / 2F, bitmap.getHeight() / 2F);
        matrix.postTranslate(-clipInfo.x, -clipInfo.y);
        canvas.drawBitmap(bitmap, matrix, null);

        // The input is always recycled, so callers must not use it afterwards.
        recycleSafely(bitmap);
        return resultBmp;
    }

    public static Bitmap clipBitmapFromPath(String path, ClipPos pos) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return clipBitmap(bitmap, pos);
    }

    public static Bitmap composeOverlay(int canvasWidth, int canvasHeight, Bitmap content, Bitmap watermark, float overX, float overY) {
        // A non-positive canvas size yields null; content must be non-null.
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return null;
        }
        int contentWidth = content.getWidth();
        int contentHeight = content.getHeight();

        Bitmap combineBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combineBitmap);

        float width = canvasWidth;
        float height = canvasHeight;
        // Margins are fractions of the canvas size, and content is drawn at its own size against
        // the bottom-right corner inset by them. Canvas 1000x800, content 200x100, overX 0.05 and
        // overY 0.1 give margins 50 and 80 and the rect (750, 620, 950, 720).
        float marginX = overX * width;
        float marginY = overY * height;
        canvas.drawBitmap(content, new Rect(0, 0, content.getWidth(), content.getHeight()), new RectF(canvasWidth - contentWidth - marginX, canvasHeight - contentHeight - marginY, width - marginX, height - marginY), null);

        if (watermark != null) {
            // The watermark goes into the rect that GeometryUtils.fitAspect returns for the canvas
            // size and the watermark's width-to-height ratio; neither input bitmap is recycled.
            GeometryUtils.FloatRect waterRect = GeometryUtils.fitAspect(width, height, watermark.getWidth() * 1.0f / watermark.getHeight());
            canvas.drawBitmap(watermark, new Rect(0, 0, watermark.getWidth(), watermark.getHeight()), new RectF(waterRect.x, waterRect.y, waterRect.x + waterRect.width, waterRect.y + waterRect.height), null);
        }

        return combineBitmap;
    }

    public static Bitmap overlayWatermark(Bitmap base, Bitmap before, Bitmap watermark, float overX, float overY) {
        // A null or empty base is returned unchanged; before must be non-null.
        if (base == null || base.getWidth() <= 0 || base.getHeight() <= 0) {
            return base;
        }
        int baseWidth = base.getWidth();
        int baseHeight = base.getHeight();
        int beforeWidth = before.getWidth();
        int beforeHeight = before.getHeight();

        // The canvas is a fresh ARGB_8888 bitmap with base drawn in, so base itself is neither
        // modified nor recycled.
        Bitmap combineBitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combineBitmap);
        canvas.drawBitmap(base, 0, 0, null);

        // before is placed as content is in composeOverlay, with margins as fractions of the base
        // size: base 1000x800, before 200x100, 0.05 and 0.1 give (750, 620, 950, 720).
        canvas.drawBitmap(before, new Rect(0, 0, before.getWidth(), before.getHeight()), new RectF((baseWidth - beforeWidth - base.getWidth() * overX), (baseHeight - beforeHeight - base.getHeight() * overY), (baseWidth - base.getWidth() * overX), (baseHeight - base.getHeight() * overY)), null);

        if (watermark != null) {
            float water_ratio = watermark.getWidth() * 1.0f / watermark.getHeight();
            GeometryUtils.FloatRect waterRect = GeometryUtils.fitAspect(base.getWidth(), base.getHeight(), water_ratio);
            canvas.drawBitmap(watermark, new Rect(0, 0, watermark.getWidth(), watermark.getHeight()), new RectF(waterRect.x, waterRect.y, waterRect.x + waterRect.width, waterRect.y + waterRect.height), null);
        }

        return combineBitmap;
    }

    /**
     * Maps the EXIF orientation tag of a file path to 0, 90, 180 or 270 degrees. Mirrored or
     * transposed orientations, a missing tag and an unreadable file all give 0.
     */
    public static int readExifRotation(String source) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(source);
            // read orientation
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    public static Bitmap rotateByExif(Bitmap bitmap, String source) {
        return rotate(bitmap, readExifRotation(source));
    }

    /**
     * Picks the smaller of the two rounded side ratios: 4000x3000 into 1000x1000 gives ratios 3
     * and 4 and returns 3. Rounding can undershoot, e.g. 1400x1000 into 1000x1000 rounds 1.4 to 1,
     * and the result is never below 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int outMaxWidth, int outMaxHeight) {
        int inSampleSize = 1;
        final int sHeight = options.outHeight;
        final int sWidth = options.outWidth;
        if (sHeight > outMaxHeight || sWidth > outMaxWidth) {
            final int heightRatio = Math.round((float) sHeight / (float) outMaxHeight);
            final int widthRatio = Math.round((float) sWidth / (float) outMaxWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        inSampleSize = Math.max(inSampleSize, 1);
        return inSampleSize;
    }

    // 简化获取options相关流程
    public static BitmapFactory.Options decodeBounds(String path) {
        return decodeBoundsWithSource(path, 0);
    }

    // 简化获取bytes流程
    @Nullable
    public static byte[] readFileBytesAtPath(String path) {
        // Only the first 8 bytes come back, as read by readHeaderBytes; a missing file or a read
        // error gives null.
        File file = new File(path);
        return readFileBytes(file);
    }

    @Nullable
    public static byte[] readFileBytes(File file) {
        if (file != null && file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                return readHeaderBytes(inputStream);
            } catch (IOException e) {
                return null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return null;
        }
    }

    @Nullable
    public static byte[] readHeaderBytes(InputStream inputStream) {
        if (inputStream == null) return null;
        try {
            byte header[] = new byte[8];
            // One read call may fill fewer than 8 bytes, for example from a shorter file, which
            // leaves the rest 0; the array is always length 8, and only a stream already at its
            // end gives null.
            if (inputStream.read(header) != -1) {
                return header;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap scaleToFit(Bitmap source, int targetWidth, int targetHeight, boolean recycleSource) {
        // Fits inside the box, keeping aspect; recycleSource decides whether source is recycled.
        return scaleBitmapWithMode(source, targetWidth, targetHeight, ScaleMode.FIT_CENTER, recycleSource);
    }

    // 用于资源控制 img的缩放
    // mode 支持
    // 1: Fit center
    // 2: Center Crop
    // 3: Fix start crop
    // 4: Fix End Crop
    // 5: Fit XY
    public static Bitmap scaleWithRecycle(Bitmap source, int targetWidth, int targetHeight, ScaleMode scaleMode) {
        // Recycles source whenever a new bitmap is produced.
        return scaleBitmapWithMode(source, targetWidth, targetHeight, scaleMode, true);
    }

    public static Bitmap scaleBitmapWithMode(Bitmap source, int targetWidth, int targetHeight, ScaleMode scaleMode, boolean recycleSource) {
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return source;
        }
        // Already at the target size: returned as is, whatever the mode.
        if (source.getWidth() == targetWidth && source.getHeight() == targetHeight) {
            return source;
        }
        // FIT_XY stretches to the box without keeping aspect.
        if (scaleMode == ScaleMode.FIT_XY) {
            return scaleBitmap(source, targetWidth, targetHeight, recycleSource);
        }

        try {
            Matrix matrix = new Matrix();
            float sw = source.getWidth();
            float sh = source.getHeight();
            float rateW = sw * 1.0f / targetWidth;
            float rateH = sh * 1.0f / targetHeight;
            float scale;
            // FIT_CENTER divides by the larger rate so both sides fit, and the crop modes divide
            // by the smaller so both sides cover. For 400x200 into 100x100, with rates 4 and 2,
            // FIT_CENTER uses 0.25 and gives 100x50, and the crop modes use 0.5 and give 200x100.
            switch (scaleMode) {
                case FIT_CENTER:
                    scale = rateW > rateH ? 1 / rateW : 1 / rateH;
                    break;
                default:
                    scale = rateW > rateH ? 1 / rateH : 1 / rateW;
                    break;
            }
            matrix.postScale(scale, scale);
            // Filtered scale; rounding inside createBitmap can leave a side slightly off the
            // target, which the min and max in the crop steps absorb.
            Bitmap converted = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // From here on source may be recycled, so only converted is used.
            if (recycleSource && source != converted) {
                source.recycle();
            }
            switch (scaleMode) {
                case CENTER_CROP:
                    // converted > Target
                    int convertedWidth = converted.getWidth();
                    int convertedHeight = converted.getHeight();
                    int convertLeft = convertedWidth - targetWidth;
                    int convertTop = convertedHeight - targetHeight;
                    // In the 200x100 case above, the centre crop gives cropLeft 50 and cropTop 0
                    // and keeps columns 50 to 149.
                    int cropLeft = convertLeft / 2;
                    int cropTop = convertTop / 2;
                    Bitmap cropped = Bitmap.createBitmap(converted, Math.max(0, cropLeft), Math.max(0, cropTop), Math.min(converted.getWidth(), targetWidth), Math.min(converted.getHeight(), targetHeight));
                    if (converted != cropped) {
                        converted.recycle();
                    }
                    return cropped;
                case START_CROP:
                    // converted > Target
                    int converW = converted.getWidth();
                    int converH = converted.getHeight();
                    // START_CROP keeps the top-left part, at most targetWidth by targetHeight.
                    int cropW = converted.getWidth() > targetWidth ? targetWidth : converted.getWidth();
                    int cropH = converted.getHeight() > targetHeight ? targetHeight : converted.getHeight();
                    Bitmap cropped2 = Bitmap.createBitmap(converted, 0, 0, cropW, cropH);
                    if (converted != cropped2) {
                        converted.recycle();
                    }
                    return cropped2;
                case END_CROP:
                    converW = converted.getWidth();
                    converH = converted.getHeight();
                    cropW = converted.getWidth() > targetWidth ? targetWidth : converted.getWidth();
                    cropH = converted.getHeight() > targetHeight ? targetHeight : converted.getHeight();
                    // END_CROP keeps the bottom-right part, which in the 200x100 case starts at
                    // (100, 0).
                    cropped2 = Bitmap.createBitmap(converted, Math.max(0, converW - cropW), Math.max(0, converH - cropH), cropW, cropH);
                    if (converted != cropped2) {
                        converted.recycle();
                    }
                    return cropped2;
            }
            // FIT_CENTER ends here and may be smaller than the box on one side.
            return converted;
        } catch (OutOfMemoryError error) {
            LogUtil.error("BitmapUtil", "getScaleBitmap: ", error);
            System.gc();
            ToastUtil.showRes(com.mockupfor.everything.R.string.MemoryLimited);
            // On out of memory (which also shows a toast) or any other exception, the original
            // source reference is returned.
            return source;
        } catch (Exception e) {
            LogUtil.error("BitmapUtil", "getScaleBitmap: ", e);
            return source;
        }
    }
}
