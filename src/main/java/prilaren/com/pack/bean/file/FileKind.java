package prilaren.com.pack.bean.file;

import java.io.File;
import java.util.List;

/**
 * An album: the pictures of one folder (or of every folder, for the "All" entry). kindName is the
 * folder's own name; dateModified is raised to the newest picture's time by whoever fills it.
 */
public class FileKind {
    private final String kindName;
    private final List<FileItem> fileItems;
    public long dateModified;

    /**
     * kind is a folder path or a plain label; only its last part is shown.
     */
    public FileKind(String kind, List<FileItem> fileItems) {
        this.kindName = new File(kind).getName();
        this.fileItems = fileItems;
    }

    public String getKindName() {
        return kindName;
    }

    public List<FileItem> getFileItems() {
        return fileItems;
    }
}
