package prilaren.com.pack.bean.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.File;

import prilaren.com.pack.enums.FileItemType;

/**
 * A picture the user can pick: a MediaStore row (filePath is its DATA path and uri its content
 * URI) or a file of the app's own (filePath and uri are both the file path). The camera tile is a
 * FileItem of type ICON_CAMERA with no file. It travels between screens in an Intent and is saved
 * in the recently used list. Parcelable's getStability is not part of the saved data.
 */
@JsonIgnoreProperties({"stability"})
public class FileItem implements Parcelable {
    private String filePath;
    private String fileName;
    private String dateAdded;
    private long dateModified;
    private String uri;
    private int mediaStoreId;
    private FileItemType type = FileItemType.IMAGE;

    public FileItem() {
    }

    public FileItem(FileItemType type) {
        this.type = type;
    }

    /**
     * A file of the app's own.
     */
    public FileItem(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.uri = filePath;
    }

    /**
     * A MediaStore row; dateModified is in seconds.
     */
    public FileItem(String filePath, String fileName, String dateAdded, long dateModified, String uri, int mediaStoreId) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
        this.uri = uri;
        this.mediaStoreId = mediaStoreId;
    }

    protected FileItem(Parcel in) {
        filePath = in.readString();
        fileName = in.readString();
        dateAdded = in.readString();
        dateModified = in.readLong();
        uri = in.readString();
        mediaStoreId = in.readInt();
        type = FileItemType.valueOf(in.readString());
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getMediaStoreId() {
        return mediaStoreId;
    }

    public FileItemType getType() {
        return type;
    }

    public void setType(FileItemType type) {
        this.type = type;
    }

    /**
     * A path that can be decoded: the file path, or the uri when there is none.
     */
    @JsonIgnore
    public String getRealImagePath() {
        return filePath != null ? filePath : uri;
    }

    /**
     * The folder the picture lies in, used to group pictures into albums.
     */
    @JsonIgnore
    public String getParentPath() {
        return new File(getRealImagePath()).getParent();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeString(dateAdded);
        dest.writeLong(dateModified);
        dest.writeString(uri);
        dest.writeInt(mediaStoreId);
        dest.writeString(type.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}
