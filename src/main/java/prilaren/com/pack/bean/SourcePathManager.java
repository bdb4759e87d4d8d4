package prilaren.com.pack.bean;

import android.content.Context;
import android.net.Uri;

import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.utils.ThreadUtil;

/**
 * Paths of the images the user brings in or paints (photos, crops, brush and doodle layers,
 * eraser masks). They all live in "<works>/imageSources/", so projects and designs can keep
 * pointing at them. A screen may register files as temporary under its own tag and drop them
 * again when it closes.
 */
public class SourcePathManager {
    private static final String DIR_NAME = "imageSources/";

    private static final Map<String, List<String>> tempPaths = new HashMap<>();

    private static String getImageSourcesDir() {
        String dir = StorageDirs.getInstance().getWorksDir() + DIR_NAME;
        StorageDirs.getInstance().ensureDir(dir);
        return dir;
    }

    /**
     * A new PNG path named by the current time.
     */
    public static String getImageSourcesFilePath() {
        return getImageSourcesFilePath(System.currentTimeMillis() + ".png");
    }

    /**
     * A PNG path named by the given number, e.g. a capture time; a camera's JPEG there still
     * decodes by its content.
     */
    public static String getImageSourcesFilePath(long name) {
        return getImageSourcesFilePath(name + ".png");
    }

    public static String getImageSourcesFilePath(String fileName) {
        return getImageSourcesDir() + fileName;
    }

    /**
     * Registers path as a temporary file of the screen named tag.
     */
    public static synchronized void addTempPath(String tag, String path) {
        List<String> paths = tempPaths.get(tag);
        if (paths == null) {
            paths = new ArrayList<>();
            tempPaths.put(tag, paths);
        }
        paths.add(path);
    }

    /**
     * Deletes every temporary file of tag except those in keep, and forgets the tag.
     */
    public static synchronized void clearTempPath(String tag, List<String> keep) {
        List<String> paths = tempPaths.remove(tag);
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (keep == null || !keep.contains(path)) {
                FileUtils.deleteFile(path);
            }
        }
    }

    /**
     * Copies the photo into the image source folder in the background and hands the copy's path to
     * callback there. A file path is copied directly, a content URI through the resolver. If the
     * copy fails the photo's own path is handed on.
     */
    public static void copyPhotoToImageSourceFile(Context context, FileItem item, ResultCallback<String> callback) {
        Context appContext = context.getApplicationContext();
        ThreadUtil.runInBackground(() -> {
            String source = item.getRealImagePath();
            String extension = FileUtils.getExtension(item.getFileName() != null ? item.getFileName() : source);
            String target = getImageSourcesFilePath("photo_" + System.currentTimeMillis()
                    + "." + (extension.isEmpty() ? "jpg" : extension));

            String result = null;
            if (source != null && new File(source).exists()) {
                if (FileUtils.copyFile(source, target)) {
                    result = target;
                }
            } else if (item.getUri() != null) {
                result = prilaren.com.pack.utils.FileUtils.copyUriToPath(appContext, Uri.parse(item.getUri()), target);
            }
            callback.onResult(result != null ? result : source);
        });
    }
}
