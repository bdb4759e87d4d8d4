/*
 * Holds a project id, clip id and refTime; equality and hashing use only the project and clip ids.
 */
package prilaren.com.pack.bean.design;

import java.util.Objects;

public class ProjectClipRef {

    public long projectId;
    public int clipId;
    public long refTime;

    public ProjectClipRef() {
    }

    /**
     * refTime is ignored, so two refs to the same project clip with different times are equal and
     * collapse to one set entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || ProjectClipRef.class != o.getClass())
            return false;
        ProjectClipRef that = (ProjectClipRef) o;
        return projectId == that.projectId
                && clipId == that.clipId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(projectId, clipId);
    }

    public ProjectClipRef(long projectId, int clipId, long refTime) {
        this.projectId = projectId;
        this.clipId = clipId;
        this.refTime = refTime;
    }

    private static final String TAG = "ClipDesignRef";
}
