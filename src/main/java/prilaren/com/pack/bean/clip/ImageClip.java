/*
 * Extends MediaClip with an optional template design and mesh shape data, and reports whether its
 * image comes from the symbol directory. equals and hashCode fold both fields into the MediaClip
 * comparison, and clone gives the copy its own MeshData while clipDesign stays as the parent clone
 * left it.
 */
package prilaren.com.pack.bean.clip;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.Objects;

import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.design.ClipDesign;
import prilaren.com.pack.bean.template.MeshData;

public class ImageClip extends MediaClip {
    @Nullable
    public ClipDesign clipDesign;// 预设模板，对应模板修改
    @Nullable
    public MeshData meshData;// 模板clip的图层形状数据

    public boolean isSymbol() {
        // Missing media or an empty path counts as not a symbol; otherwise the path only has to
        // contain the symbol directory path anywhere, not start with it.
        if (getMediaMetadata() == null || TextUtils.isEmpty(getMediaMetadata().filePath)) {
            return false;
        }

        return getMediaMetadata().filePath.contains(Symbol.getFileDirPath());
    }

    public ImageClip() {
    }

    public ImageClip(int id, @NonNull MediaMetadata mediaMetadata) {
        super(id, mediaMetadata);
    }

    @Nullable
    public ClipDesign getClipDesign() {
        return clipDesign;
    }

    public void setClipDesign(@Nullable ClipDesign clipDesign) {
        this.clipDesign = clipDesign;
    }

    @Nullable
    public MeshData getMeshData() {
        return meshData;
    }

    public void setMeshData(@Nullable MeshData meshData) {
        this.meshData = meshData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so an ImageClip never equals an ImageBoxClip
        // holding the same data.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ImageClip clip = (ImageClip) o;
        return Objects.equals(clipDesign, clip.clipDesign) &&
                Objects.equals(meshData, clip.meshData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), clipDesign, meshData);
    }

    @Nullable
    @Override
    public ImageClip clone() {
        ImageClip clone = (ImageClip) super.clone();
        if (clone == null) {
            return null;
        }

        if (this.meshData != null) {
            clone.meshData = new MeshData(this.meshData);
        }

        return clone;
    }
}
