/*
 * Keeps a design that belongs to one clip of a project and stores its files in a directory nested
 * as clip, then clipDesign, then tempTime, with info.json inside. The static path helpers build
 * that nesting, and getRootPath overrides the base so inherited file work targets the clip
 * directory. duplicateDesign and copyToNormalDesign do blocking file I/O, log failures and may
 * return null.
 */
package prilaren.com.pack.bean.design;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.JsonUtils;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.io.File;
import java.util.UUID;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.logo.Logo;

/**
 * 替换模板中画后保存的内容。
 */
public class ClipDesign extends Design {
    private static final String TAG = "ClipDesign";

    // 项目id
    public long projectId;
    // 场景id
    public int clipId;

    // 新建时间，多个ClipDesign的目录时间区分
    public long tempTime;


    @JsonIgnore
    public static String getClipDesignPath(long projectId, int clipId) {
        return Project.getRootClipPath(projectId) + clipId + "/clipDesign/";
    }

    @JsonIgnore
    public static String getDesignRootPath(long projectId, int clipId, long tempTime) {
        // Example: clipId 3 and tempTime 1700 give the clip root plus "3/clipDesign/1700/", so
        // designs of one clip differ only by tempTime.
        return getClipDesignPath(projectId, clipId) + tempTime + "/";
    }

    @JsonIgnore
    public static String getDesignInfoPath(long projectId, int clipId, long tempTime) {
        return getDesignRootPath(projectId, clipId, tempTime) + "info.json";
    }


    public ClipDesign() {
    }

    public ClipDesign(long projectId, int clipId, long tempTime) {
        this.projectId = projectId;
        this.clipId = clipId;
        this.tempTime = tempTime;
    }

    public ClipDesign(MediaMetadata mediaMetadata, long projectId, int clipId, long tempTime) {
        super(mediaMetadata);
        this.projectId = projectId;
        this.clipId = clipId;
        this.tempTime = tempTime;
    }

    public ClipDesign(Logo logo, long projectId, int clipId, long tempTime) {
        super(logo);
        this.projectId = projectId;
        this.clipId = clipId;
        this.tempTime = tempTime;
    }

    @Override
    @JsonIgnore
    public String getRootPath() {
        return getDesignRootPath(projectId, clipId, tempTime);
    }

    @Nullable
    @Override
    @WorkerThread
    public ClipDesign duplicateDesign() {
        ClipDesign design = null;
        try {
            // Reads the saved info.json rather than copying fields, so unsaved in-memory changes
            // are not carried into the duplicate.
            design = JsonUtils.readValue(FileUtils.readString(this.getInfoPath()), ClipDesign.class);

            // 更换id
            design.id = UUID.randomUUID().getLeastSignificantBits();
            // 更换修改时间
            design.editTime = System.currentTimeMillis();
            // 更换目录时间
            design.tempTime = design.editTime;

            // 更换位置
            if (!getRootPath().equals(design.getRootPath())) {
                FileUtils.copyDir(this.getRootPath(), design.getRootPath());
            }

        } catch (Exception e) {
            // If the copy fails after parsing, the returned design may point at a missing
            // directory.
            LogUtil.error(TAG, "duplicateDesign: ", e);
        }
        return design;
    }

    @Nullable
    @WorkerThread
    public Design copyToNormalDesign() {
        try {
            String srcPath = this.getRootPath();
            // Keeps the same id, so the standalone design is addressed by this design's id.
            String dstPath = Design.getRootPath(this.id);
            FileUtils.copyDir(srcPath, dstPath);

            // Reads from the copied directory, so the result reflects the clip's saved state.
            Design design = JsonUtils.readValue(new File(Design.getInfoPath(id)), Design.class);
            design.saveDesignInfo();

            return design;
        } catch (Exception e) {
            LogUtil.error(TAG, "copyToClipDesign: ", e);
        }
        return null;
    }
}
