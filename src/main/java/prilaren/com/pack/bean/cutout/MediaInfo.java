/*
 * Describes one media file with its id, source and type codes, pixel size, EXIF rotation, optional
 * cutout path and crop rectangle. The main constructor reads the size and rotation once and keeps
 * any failure in exception instead of throwing. It starts the crop as the whole rotation-corrected
 * frame. Rotation-aware size and crop getters derive from these fields, and the object is passed
 * between components as a Parcelable.
 */
package prilaren.com.pack.bean.cutout;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Nullable;

import app.media.bitmap.BitmapUtil;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.utils.FileUtils;

import prilaren.com.pack.bean.file.FileItem;

public class MediaInfo implements Parcelable {
    private static final String TAG = "MediaInfo";
    public String filePath;
    @Nullable
    public String fileId;
    public String cutoutPath;
    public int fileFrom;
    public int resType;
    public int w;
    public int h;
    public float aspect;
    public float rotDegree;
    public @JsonIgnore Exception exception;
    public CutInfo cutInfo;

    public void setCutInfo(CutInfo cutInfo) {
        this.cutInfo = cutInfo;
    }

    public MediaInfo() { }

    public @JsonIgnore int getFixedArea () {
        return fixedW() * fixedH();
    }

    public MediaInfo(FileItem item) {
        // The URI becomes filePath, with origin and type set to 0. The id comes from the file
        // path, or from the URI when the path is null.
        this(
                item.getUri(),
                0,
                0,
                FileUtils.getFileId(item.getFilePath() == null ? item.getUri() : item.getFilePath())
        );
    }

    public MediaInfo(FileItem item, String cutoutPath) {
        this(item);
        this.cutoutPath = cutoutPath;
    }

    public MediaInfo(String filePath) {
        this(
                filePath,
                0,
                0,
                FileUtils.getFileId(filePath)
        );
    }

    public MediaInfo(String filePath, int fileFrom, int resType, @Nullable String fileId) {
        this.filePath = filePath;
        this.fileFrom = fileFrom;
        this.resType = resType;
        this.fileId = fileId;

        // Locals start at zero. Whatever was read before an exception is kept, and the rest stays
        // 0.
        Exception ex = null;
        int w = 0, h = 0;
        float a = 0;
        int rotation = 0;
        try {
            int[] wh = BitmapUtil.readImageBounds(filePath, fileFrom);
            w = wh[0];
            h = wh[1];
            // Float division: 1920 by 1080 gives about 1.78, and a zero height gives Infinity or
            // NaN rather than an exception.
            a = w * 1f / h;
            rotation = BitmapUtil.readExifRotation(filePath);
        } catch (Exception e) {
            Log.e(TAG, "MediaMetadata: ", e);
            ex = e;
        }

        this.exception = ex;
        this.w = w;
        this.h = h;
        this.aspect = a;
        this.rotDegree = rotation;

        // A 4000x3000 image rotated 90 degrees gets an initial crop of 0,0,3000,4000.
        cutInfo = new CutInfo(
                0,
                0,
                fixedW(),
                fixedH()
        );
    }

    /**
     * Reads must follow the writeToParcel order; exception is not carried and stays null here.
     */
    protected MediaInfo(Parcel in) {
        fileId = in.readString();
        filePath = in.readString();
        cutoutPath = in.readString();
        fileFrom = in.readInt();
        resType = in.readInt();
        w = in.readInt();
        h = in.readInt();
        aspect = in.readFloat();
        rotDegree = in.readFloat();
        int[] cut = in.createIntArray();
        // A null array, written when there was no crop, leaves cutInfo null after reading.
        if (cut != null) cutInfo = new CutInfo(cut[0], cut[1], cut[2], cut[3]);
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    public final @JsonIgnore
    double fixedA () {
        return fixedW() * 1d / fixedH();
    }

    // 旋转 90/270 度时宽高互换
    public final @JsonIgnore
    int fixedW () {
        // The modulo works on float degrees: 270 % 180 is 90, so width and height swap, while -90
        // % 180 stays -90 and does not swap.
        return ((rotDegree % 180) == 90) ? h : w;
    }

    public final @JsonIgnore
    int fixedH () {
        return ((rotDegree % 180) == 90) ? w : h;
    }

    /**
     * Throws NullPointerException when cutInfo is null, as after the no-arg constructor or after
     * reading a parcel that carried no crop.
     */
    public final @JsonIgnore int cutW() {
        return cutInfo.cutW;
    }

    public final @JsonIgnore int cutH() {
        return cutInfo.cutH;
    }

    public final @JsonIgnore double fixedCutA () {
        return cutW() * 1d / cutH();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(filePath);
        dest.writeString(cutoutPath);
        dest.writeInt(fileFrom);
        dest.writeInt(resType);
        dest.writeInt(w);
        dest.writeInt(h);
        dest.writeFloat(aspect);
        dest.writeFloat(rotDegree);
        // The crop is flattened to four ints in x, y, w, h order, matching the indices the Parcel
        // constructor reads.
        dest.writeIntArray(cutInfo == null ? null : new int[]{cutInfo.cutX, cutInfo.cutY, cutInfo.cutW, cutInfo.cutH});
    }
}
