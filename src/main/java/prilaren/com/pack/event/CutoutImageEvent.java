package prilaren.com.pack.event;

import androidx.annotation.Nullable;

import prilaren.com.pack.bean.cutout.MediaInfo;

/**
 * Result of the cutout screen: either the path of the image to cut (originImagePath) or a finished
 * cutout (mediaInfo). enterEraser asks the editor to open the eraser next. clipId is the clip the
 * result is for; the receiver fills it in.
 */
public class CutoutImageEvent {
    @Nullable
    public final String originImagePath;
    @Nullable
    public final MediaInfo mediaInfo;
    public final boolean enterEraser;
    public int clipId;

    public CutoutImageEvent(@Nullable String originImagePath, @Nullable MediaInfo mediaInfo, boolean enterEraser) {
        this.originImagePath = originImagePath;
        this.mediaInfo = mediaInfo;
        this.enterEraser = enterEraser;
    }

    public void setClipId(int clipId) {
        this.clipId = clipId;
    }
}
