/*
 * Decodes images from assets, files or resource ids, bounding pixel count in two stages. First it
 * reads only the bounds, then picks a power-of-two inSampleSize. A density ratio then scales the
 * rest of the way to the pixel limit. The result is optionally rotated by the EXIF orientation.
 * readImageBounds only reports dimensions, and the rotation readers map orientation tags to
 * degrees.
 */
package app.media.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import app.view.AppContext;
import app.util.AspectUtil;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.Size2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    /**
     * Doubles while both halved sides would still exceed the request; for 4000x3000 and 1000x750
     * the halves are 2000x1500, giving 2, then 1000/2 is not above 1000, so the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 一直到最满足的上限尺寸时
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap loadAsset(String imgPath, int maxPixelSize) throws IOException {
        return loadAssetWithRotation(imgPath, maxPixelSize, true);
    }

    public static Bitmap loadAssetWithRotation(String imgPath, int maxPixelSize, boolean readRotation) throws IOException {
        if (TextUtils.isEmpty(imgPath)) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The stream is opened twice because the bounds-only decode consumes it.
        try (InputStream inputStream = AppContext.context.getAssets().open(imgPath)) {
            // 拿原始大小
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            options.inJustDecodeBounds = false;
        }

        // Target size from the pixel limit and aspect ratio, used only to choose the sample size.
        Size2 newSize = AspectUtil.fitSize(maxPixelSize, options.outWidth * 1f / options.outHeight);
        options.inSampleSize = calculateInSampleSize(options, newSize.width, newSize.height);

        // limit size if need
        final int decodedPixel = options.outWidth / options.inSampleSize * (options.outHeight / options.inSampleSize);
        double scale = 1;
        if (maxPixelSize > 0 && decodedPixel > maxPixelSize) {
            scale = (float) Math.sqrt(maxPixelSize * 1.0 / decodedPixel);
        }

        //让其根据density和targetDensity 进行缩放，
        //这个值其实就是value*(targetDensity/density)
        options.inDensity = 1000000;
        options.inTargetDensity = (int) (options.inDensity * scale);

        final Bitmap bitmap;
        try (InputStream inputStream = AppContext.context.getAssets().open(imgPath)) {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        }
        if (bitmap == null) {
            return null;
        }
        // Density 0 is Bitmap.DENSITY_NONE, so later drawing applies no further density scaling.
        bitmap.setDensity(0);

        if (readRotation) {
            int rotation = readAssetExifRotation(imgPath);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                // Filtered rotated copy; the unrotated bitmap is recycled and only the copy is
                // returned.
                Bitmap nA = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return nA;
            }
        }


        return bitmap;
    }

    public static Bitmap loadFile(String filePath, int maxPixelSize) {
        return loadFileWithRotation(filePath, maxPixelSize, true);
    }

    /**
     * Returns null when the path is empty, the file is missing or decoding fails, including on
     * OutOfMemoryError.
     */
    public static Bitmap loadFileWithRotation(String filePath, int maxPixelSize, boolean readRotation) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            Log.e("BitmapUtil", "decodeFileLimit: 文件不存在 path->" + filePath);
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 拿原始大小
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;

        Size2 newSize = AspectUtil.fitSize(maxPixelSize, options.outWidth * 1f / options.outHeight);
        options.inSampleSize = calculateInSampleSize(options, newSize.width, newSize.height);
        //以上是使用inSampleSize 以2的倍数缩小图片, 但是缩倍数不一定很准
        final int decodedPixel = options.outWidth / options.inSampleSize * (options.outHeight / options.inSampleSize);
        double scale = 1;
        if (maxPixelSize > 0 && decodedPixel > maxPixelSize) {
            scale = (float) Math.sqrt(maxPixelSize * 1.0 / decodedPixel);
        }

        //让其根据density和targetDensity 进行缩放，
        //这个值其实就是value*(targetDensity/density)
        options.inDensity = 1000000;
        options.inTargetDensity = (int) (options.inDensity * scale);
        Bitmap resBitmap = null;
        try {
            resBitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            // Requests a collection after running out of memory; null is then returned below.
            System.gc();
            LogUtil.error("BitmapUtil", "decodeBitmap: ", e);
        } catch (Exception e) {
            LogUtil.error("BitmapUtil", "decodeBitmap: ", e);
        }
        if (resBitmap == null) {
            Log.e("BitmapUtil", "decodeFileLimit: decode failed.???" + filePath + " " + maxPixelSize + " " + scale);
            return null;
        }
        resBitmap.setDensity(0);


        if (readRotation) {
            int rotation = readExifRotation(filePath);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                Bitmap nA = Bitmap.createBitmap(resBitmap, 0, 0, resBitmap.getWidth(), resBitmap.getHeight(), matrix, true);
                resBitmap.recycle();
                return nA;
            }
        }

        return resBitmap;
    }

    //0->文件路径
    //1->assets 2->res
    public static int[] readImageBounds(String pathOrId, int type) throws IOException {
        int[] res = new int[]{-1, -1};
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 拿原始大小
        options.inJustDecodeBounds = true;
        if (type == 1) {
            try (InputStream inputStream = AppContext.context.getAssets().open(pathOrId)) {
                BitmapFactory.decodeStream(inputStream, null, options);
            }

        } else if (type == 2) {
            BitmapFactory.decodeResource(AppContext.context.getResources(), Integer.valueOf(pathOrId), options);
        } else if (type == 0) {
            BitmapFactory.decodeFile(pathOrId, options);
        } else {
            return res;
        }
        if (options.outWidth > 0 && options.outHeight > 0) {
            res[0] = options.outWidth;
            res[1] = options.outHeight;
        }
        return res;
    }


    //读取EXIF方向对应的旋转角度
    public static int readExifRotation(String path) {
        int rot = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotate) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rot = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rot = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rot = 90;
                    break;
            }
        } catch (Exception ignore) {
        }
        return rot;
    }

    //读取assets中图片的EXIF方向对应的旋转角度
    private static int readAssetExifRotation(String assetPath) {
        try (InputStream in = AppContext.context.getAssets().open(assetPath)) {
            int o = new androidx.exifinterface.media.ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception ignore) {
            return 0;
        }
    }
}
