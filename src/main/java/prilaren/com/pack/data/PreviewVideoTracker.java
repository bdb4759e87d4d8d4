/*
 * Singleton that tracks preview video playback through per-tag play counts and holds the current
 * and last PreviewVideoView. Callers increment a tag when playback starts and decrement it when
 * playback stops; canPlay allows play only while the count is zero. reset releases the current
 * view and zeroes the count stored under TemplateKindsActivity.activityTag.
 */
package prilaren.com.pack.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.activity.kinds.TemplateKindsActivity;
import prilaren.com.pack.view.PreviewVideoView;

public class PreviewVideoTracker {

    private static volatile PreviewVideoTracker instance;


    public static int rowStartIndex = -1;

    public static int homePlayingGroupIndex = -1;

    public static int homePlayingTemplateIndex = -1;

    public static int playingGroupIndex = -1;

    public static int playingTemplateIndex = -1;

    public PreviewVideoView currentVideoView;

    public PreviewVideoView lastVideoView = null;


    private final Map<String, Integer> playCounts = new HashMap<>();

    private PreviewVideoTracker() {
    }

    public static PreviewVideoTracker getInstance() {
        if (instance == null) {
            synchronized (PreviewVideoTracker.class) {
                if (instance == null) {
                    instance = new PreviewVideoTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 记录使用一次，count+1
     */
    public void increment(String tag) {
        // Empty or null tags are ignored here, while getCount still accepts them and reads them as
        // 0.
        if (TextUtils.isEmpty(tag)){
            return;
        }
        playCounts.put(tag, getCount(tag)+1);
    }

    public boolean canPlay(String tag) {
        // True only when the clamped count is 0, so a stored negative value also allows play.
        return getCount(tag) < 1;
    }

    /**
     * 记录使用一次，count-1
     */
    public void decrement(String tag) {
        if (TextUtils.isEmpty(tag)){
            return;
        }
        playCounts.put(tag, getCount(tag)-1);
    }

    /**
     * 获取当前已记录次数
     */
    public int getCount(String tag) {
        Integer count = playCounts.get(tag);
        if (count == null) {
            count = 0;
        }
        return Math.max(0, count);
    }

    /**
     * 清空统计
     */
    public void reset() {
        if (currentVideoView != null) {
            currentVideoView.release();
            currentVideoView = null;
        }
        // Only that tag's count is reset; counts under other tags and lastVideoView are left as
        // they are.
        playCounts.put(TemplateKindsActivity.activityTag,0);
    }


}
