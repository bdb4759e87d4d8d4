package prilaren.com.pack.bean.design;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.io.File;

import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.data.StorageDirs;

/**
 * The design being edited before it is saved. It lives in one fixed folder, so starting a new one
 * replaces the last; saving copies it into a normal design folder under the same id.
 */
public class TempDesign extends Design {
    private static final String TAG = "TempDesign";

    public TempDesign() {
    }

    public TempDesign(int prw, int prh, MediaMetadata mt, @ColorInt int bgColor, boolean noColor) {
        super(prw, prh, mt, bgColor, noColor);
    }

    public TempDesign(MediaMetadata mt) {
        super(mt);
    }

    public TempDesign(Logo logo) {
        super(logo);
    }

    @JsonIgnore
    public static String getTempRootPath() {
        return StorageDirs.getInstance().getDesignDir() + "temp/";
    }

    @JsonIgnore
    public static String getTempInfoPath() {
        return getTempRootPath() + "info.json";
    }

    @Override
    @JsonIgnore
    public String getRootPath() {
        return getTempRootPath();
    }

    /**
     * A new canvas of the given size. The background is the image at bgPath when given, over the
     * colour bgColor; noColor makes it transparent instead. The info is saved at once.
     */
    public static TempDesign createByNewCanvas(int width, int height, @Nullable String bgPath, @ColorInt int bgColor, boolean noColor) {
        clearTempDir();
        MediaMetadata mt = bgPath == null ? null : new MediaMetadata(MediaType.STATIC_IMAGE, bgPath);
        TempDesign design = new TempDesign(width, height, mt, bgColor, noColor);
        design.saveDesignInfo();
        return design;
    }

    /**
     * A design sized to the image, with the image as its graphic. The info is saved at once.
     */
    public static TempDesign createByMedia(MediaMetadata mt) {
        clearTempDir();
        TempDesign design = new TempDesign(mt);
        design.saveDesignInfo();
        return design;
    }

    /**
     * A design built from a logo template. The info is saved at once.
     */
    public static TempDesign createByLogo(Logo logo) {
        clearTempDir();
        TempDesign design = new TempDesign(logo);
        design.saveDesignInfo();
        return design;
    }

    private static void clearTempDir() {
        FileUtils.deleteFile(getTempRootPath());
    }

    /**
     * Copies the folder to the normal place for this id and returns it read back as a Design, or
     * null when copying or reading fails.
     */
    @Nullable
    @WorkerThread
    public Design copyToNormalDesign() {
        try {
            FileUtils.copyDir(getRootPath(), Design.getRootPath(id));
            Design design = JsonUtils.readValue(new File(Design.getInfoPath(id)), Design.class);
            design.saveDesignInfo();
            return design;
        } catch (Exception e) {
            LogUtil.error(TAG, "copyToNormalDesign: ", e);
        }
        return null;
    }
}
