package prilaren.com.pack.bean;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.utils.ShareUtils;

/**
 * One page of the first-start guide (guides/splash_guide.json): a looping video from
 * assets/guides/ and two lines of text.
 */
public class SplashGuide {
    public String video;
    public String tip1;
    public String tip2;
    public LocalizedCategory localizedTip1;
    public LocalizedCategory localizedTip2;

    @JsonIgnore
    public String getLcTip1() {
        return ShareUtils.getLocalizedName(localizedTip1, tip1);
    }

    @JsonIgnore
    public String getLcTip2() {
        return ShareUtils.getLocalizedName(localizedTip2, tip2);
    }

    @JsonIgnore
    public String getLocalVideoPath() {
        return EraserGuide.getLocalVideoPath(video);
    }

    @JsonIgnore
    public boolean isHaveCopy() {
        return new File(getLocalVideoPath()).exists();
    }

    /**
     * Copies the bundled video to getLocalVideoPath in the background and reports success there.
     */
    public void copyFile(Context context, ResultCallback<Boolean> callback) {
        EraserGuide.copyAssetVideo(context, video, callback);
    }
}
