/*
 * Describes one image filter whose lookup image is stored on local storage, can be fetched from a
 * remote path and tracks its own download state. Paths are built from the lutImage and thumbnail
 * file names under a "filter/" folder. downloadFilter writes to getImagePath and reports through a
 * callback, updating downloadState on every step. updateDownloadState works the state out again
 * from whether the file exists. Identity for equals, hashCode and the "Normal" none-filter check
 * rests only on name.
 */
package prilaren.com.pack.bean.filters;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.Objects;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

public class Filter implements Cloneable {
    private static final String DIR_NAME = "filter/";
    private static final String THUMBNAIL_DIR_NAME = DIR_NAME + "thumbnail/";
    public String name;
    public String lutImage;
    public String thumbnail;
    /**
     * 混合图片，百分比，0-1.
     */
    public float lutPercent = 1.0f;
    /**
     * 当前预览百分比，0-1.
     */
    public float currLutPercent = 1.0f;

    public enum Type {
        LUT,
        OVERLAY,
    	NORMAL,
        SOFTLIGHT,
        MULTIPLY,
        HARDLIGHT,
        COLORDODGE,
        SCREEN,
        LIGHTEN, DIVIDE;
    }
    /**
     * Chooses how the lookup image is blended; it is LUT unless the JSON sets another value.
     */
    public Type type = Type.LUT;

    public boolean VFlip;
    public boolean HFlip;
    public BitmapUtil.ScaleMode scaleType = BitmapUtil.ScaleMode.FIT_XY;
    // 无 付费类型
	public int unlockType;
    /**
     * Runtime-only state that is kept out of JSON; a new filter starts as FAIL until a download or
     * updateDownloadState says otherwise.
     */
    @JsonIgnore
	public DownloadState downloadState = DownloadState.FAIL;

    @JsonIgnore
    public String getImagePath() {
		// The local copy lives under StorageDirs' images directory, for example "filter/" plus a
		// lutImage of "a.png" gives images dir + "filter/a.png".
		return StorageDirs.getInstance().getImagesDir() + DIR_NAME + lutImage;
    }

    @JsonIgnore
    public String getImageUrl() {
    	// The same relative path used locally is passed to ApiStringHelper.decryptParam to get the
    	// download address.
    	return ApiStringHelper.decryptParam(DIR_NAME + lutImage);
    }

    @JsonIgnore
    public String getThumbnailPath() {
    	String path = THUMBNAIL_DIR_NAME + thumbnail;
    	if (AssetHelper.assetExists(path)) {
    		return "file:///android_asset/" + path;
		}
		return ApiStringHelper.decryptParam(path);
    }

	public static void downloadFilter(final Filter filter, final ResultCallback<DownloadState> resultListener) {
        // The filter name serves as the download id. Each progress callback first stores the state
        // on the filter and then forwards it unchanged, and any state other than SUCCESS or ING is
        // recorded as FAIL.
        DownloadHelper.getInstance().download(filter.name, filter.getImageUrl(), filter.getImagePath(), (id, size, current, state) -> {
			if (state == DownloadState.SUCCESS) {
                filter.downloadState = DownloadState.SUCCESS;
                resultListener.onResult(state);
            } else if (state == DownloadState.ING) {
				filter.downloadState = DownloadState.ING;
                resultListener.onResult(state);
            } else {
				filter.downloadState = DownloadState.FAIL;
                resultListener.onResult(state);
            }
        });
    }

	public boolean isFree() {
    	// An unlockType of 0 is the free case; any other value counts as locked.
    	return unlockType == 0;
	}

    @Override
    public int hashCode() {
        // Hashes only name to match equals, so two filters with the same name but different images
        // count as the same key in sets and maps.
        return Objects.hash(name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || Filter.class != obj.getClass())
            return false;
        Filter other = (Filter) obj;
        return Objects.equals(this.name, other.name);
    }

	@Override
	@NonNull
	public Filter clone() {
		Filter filter = null;
		try{
			// Object.clone makes a shallow copy, so the clone shares the original's String and
			// enum references.
			filter = (Filter)super.clone();
		}catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return filter;
	}

    public void download(ResultCallback<DownloadState> resultListener) {
        downloadFilter(this, resultListener);
    }

	public static Filter getNoneFilter() {
    	Filter filter = new Filter();
    	filter.name = "Normal";
    	// Marked SUCCESS from the start because the none-filter has no lutImage to download.
    	filter.downloadState = DownloadState.SUCCESS;
    	return filter;
	}

	public boolean isNoneFilter() {
		// Any filter whose name is "Normal" counts as the none-filter, not only the instance made
		// by getNoneFilter.
		return "Normal".equals(name);
	}

    public boolean updateDownloadState() {
    	// Only whether a file exists at getImagePath decides the state, and the returned flag
    	// mirrors it.
    	if (new File(getImagePath()).exists()) {
    		downloadState = DownloadState.SUCCESS;
    		return true;
		}
    	downloadState = DownloadState.FAIL;
    	return false;
	}
}
