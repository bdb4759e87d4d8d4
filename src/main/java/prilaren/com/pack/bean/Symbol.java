package prilaren.com.pack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.download.DownloadState;

/**
 * One graphic of the symbol library (symbol/symbol_gp.json). Its image is fetched from the CDN
 * path "symbol/<image>" into "<images>/symbol/<image>"; logo templates name symbols by that image
 * file, hence the static path helpers.
 */
public class Symbol implements Parcelable {
    private static final String DIR_NAME = "symbol/";

    public long symbolId;
    public String image;
    // Unlock type: 0 free, 1 pro
    public int unlockType;
    /**
     * Whether the graphic can be tinted.
     */
    public boolean canColor;
    public int w;
    public int h;

    // Name of the group it belongs to
    @JsonIgnore
    public String categoryName;
    @JsonIgnore
    public DownloadState downloadState = DownloadState.FAIL;

    public Symbol() {
    }

    protected Symbol(Parcel in) {
        symbolId = in.readLong();
        image = in.readString();
        unlockType = in.readInt();
        canColor = in.readByte() != 0;
        w = in.readInt();
        h = in.readInt();
        categoryName = in.readString();
    }

    public static final Creator<Symbol> CREATOR = new Creator<Symbol>() {
        @Override
        public Symbol createFromParcel(Parcel in) {
            return new Symbol(in);
        }

        @Override
        public Symbol[] newArray(int size) {
            return new Symbol[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(symbolId);
        dest.writeString(image);
        dest.writeInt(unlockType);
        dest.writeByte((byte) (canColor ? 1 : 0));
        dest.writeInt(w);
        dest.writeInt(h);
        dest.writeString(categoryName);
    }

    @JsonIgnore
    public static String getFileDirPath() {
        return StorageDirs.getInstance().getImagesDir() + DIR_NAME;
    }

    @JsonIgnore
    public static String getImagePath(String image) {
        return getFileDirPath() + image;
    }

    @JsonIgnore
    public static String getImageUrl(String image) {
        return ApiStringHelper.decryptParam(DIR_NAME + image);
    }

    @JsonIgnore
    public static boolean isDownload(String image) {
        return new File(getImagePath(image)).exists();
    }

    @JsonIgnore
    public String getImagePath() {
        return getImagePath(image);
    }

    @JsonIgnore
    public String getFileUrl() {
        return getImageUrl(image);
    }

    /**
     * The CDN url: the symbol list loads thumbnails through ImageLoader, which takes http(s) urls
     * only.
     */
    @JsonIgnore
    public String getThumbnail() {
        return getFileUrl();
    }

    /**
     * Only unlockType 0 is free; the caller checks VIP itself.
     */
    @JsonIgnore
    public boolean isFree() {
        return unlockType == 0;
    }

    /**
     * Only checks that the file exists.
     */
    public boolean updateDownloadState() {
        if (isDownload(image)) {
            downloadState = DownloadState.SUCCESS;
            return true;
        }
        downloadState = DownloadState.FAIL;
        return false;
    }
}
