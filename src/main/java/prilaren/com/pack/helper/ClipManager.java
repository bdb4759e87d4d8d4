/*
 * Holds the clips of a project, grouped by a type key ("background", "widget", "pictureBox" or any
 * key that arrives through mergeClips) and then by integer index. Alongside them it keeps a
 * from/to VisibilityParams pair per index, the current index and a ready flag. The single-clip
 * setters store clones, and the bulk getters and setters go through copyClips and
 * copyVisibilities, so those maps are not shared with callers. mergeClips and putVisibility are
 * the exception: they store the objects they are given. Every lookup by type goes through
 * getOrCreateClipMap, so no getter ever returns a null inner map.
 */
package prilaren.com.pack.helper;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.VisibilityParams;

public class ClipManager {
    /**
     * The selected index. hasNoCustomMedia reads it when mediaCount is 1, and getClampedIndex
     * reads it directly.
     */
    private int currentIndex;
    private boolean ready;
    // type, <index,>
    private Map<String, Map<Integer, ClipBase>> clips = new HashMap<>();
    // index,<fromParams, toParams>
    private Map<Integer, Pair<VisibilityParams, VisibilityParams>> visibilities = new HashMap<>();

    /**
     * Incoming clips overwrite existing ones at the same type and index, without cloning. Null
     * inner maps and null clips are skipped, so a merge never removes a clip. The type's map is
     * created before the null check, so even a type whose incoming map is null ends up with an
     * empty entry.
     */
    public void mergeClips(Map<String, Map<Integer, ClipBase>> otherClips) {
        if (otherClips == null) {
            return;
        }
        for (Map.Entry<String, Map<Integer, ClipBase>> entry : otherClips.entrySet()) {
            Map<Integer, ClipBase> incomingClips = entry.getValue();
            Map<Integer, ClipBase> myClips = getOrCreateClipMap(entry.getKey());
            if (incomingClips == null || myClips == null) {
                continue;
            }
            for (Map.Entry<Integer, ClipBase> entry2 : incomingClips.entrySet()) {
                if (entry2.getValue() == null) {
                    continue;
                }
                myClips.put(entry2.getKey(), entry2.getValue());
            }
        }
    }

    /**
     * Background clips live only at index 0, because setBackgroundClip clears the map before
     * putting a clip there.
     */
    public ClipBase getBackgroundClip() {
        Map<Integer, ClipBase> map = getOrCreateClipMap("background");
        return map.get(0);
    }

    public ClipBase getWidgetClip(int index) {
        Map<Integer, ClipBase> map = getOrCreateClipMap("widget");
        return map.get(index);
    }

    /**
     * The empty map is created lazily and registered in clips, so even read-only getters add the
     * key on first use.
     */
    public Map<Integer, ClipBase> getOrCreateClipMap(String type) {
        Map<Integer, ClipBase> clipMap = clips.get(type);
        if (clipMap == null) {
            clipMap = new HashMap<>();
            clips.put(type, clipMap);
        }
        return clipMap;
    }

    public Map<String, Map<Integer, ClipBase>> getClips() {
        return copyClips(clips);
    }

    /**
     * A null input gives an empty map. Null inner maps and null clips are dropped, and each
     * remaining clip is cloned while its type and index keys are kept.
     */
    public Map<String, Map<Integer, ClipBase>> copyClips(Map<String, Map<Integer, ClipBase>> clips) {
        if (clips == null) {
            return new HashMap<>();
        }
        Map<String, Map<Integer, ClipBase>> clipsCopy = new HashMap<>(clips.size());
        for (Map.Entry<String, Map<Integer, ClipBase>> entry : clips.entrySet()) {
            Map<Integer, ClipBase> value = entry.getValue();
            if (value == null) {
                continue;
            }
            Map<Integer, ClipBase> subMapCopy = new HashMap<>(value.size());
            for (Map.Entry<Integer, ClipBase> entry2 : value.entrySet()) {
                ClipBase clipBase = entry2.getValue();
                if (clipBase == null) {
                    continue;
                }
                subMapCopy.put(entry2.getKey(), clipBase.clone());
            }
            clipsCopy.put(entry.getKey(), subMapCopy);
        }
        return clipsCopy;
    }

    public Map<Integer, Pair<VisibilityParams, VisibilityParams>> getVisibilities() {
        return copyVisibilities(visibilities);
    }

    /**
     * Null pairs are dropped. Each half of a pair is rebuilt with the VisibilityParams copy
     * constructor.
     */
    public Map<Integer, Pair<VisibilityParams, VisibilityParams>> copyVisibilities(Map<Integer, Pair<VisibilityParams, VisibilityParams>> visibilities) {
        if (visibilities == null) {
            return new HashMap<>();
        }
        Map<Integer, Pair<VisibilityParams, VisibilityParams>> visibilitiesCopy
                = new HashMap<>(visibilities.size());
        for (Map.Entry<Integer, Pair<VisibilityParams, VisibilityParams>> entry : visibilities.entrySet()) {
            Pair<VisibilityParams, VisibilityParams> value = entry.getValue();
            if (value == null) {
                continue;
            }
            VisibilityParams first = new VisibilityParams(value.first);
            VisibilityParams second = new VisibilityParams(value.second);
            visibilitiesCopy.put(entry.getKey(), Pair.create(first, second));
        }
        return visibilitiesCopy;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Falls back to 0 only when the index reaches max. With max 3, an index of 5 gives 0 and an
     * index of 2 gives 2; a negative index is returned unchanged.
     */
    public int getClampedIndex(int max) {
        return getCurrentIndex() >= max ? 0 : getCurrentIndex();
    }

    public Pair<VisibilityParams, VisibilityParams> getVisibility(int index) {
        return visibilities.get(index);
    }

    public ClipBase getPictureBoxClip(int index) {
        return getOrCreateClipMap("pictureBox").get(index);
    }

    /**
     * Returns false as soon as any picture-box, background or widget clip is a non-default
     * MediaClip. With mediaCount 1 it checks only currentIndex; otherwise it checks indices 0 to
     * mediaCount-1, and a count of 0 or less checks nothing and returns true.
     */
    public boolean hasNoCustomMedia(int mediaCount) {
        Map<Integer, ClipBase> pbClips = getOrCreateClipMap("pictureBox");
        Map<Integer, ClipBase> bgClips = getOrCreateClipMap("background");
        Map<Integer, ClipBase> widgetClips = getOrCreateClipMap("widget");

        if (mediaCount == 1) {
            ClipBase pbClip = pbClips.get(currentIndex);
            if (pbClip instanceof MediaClip && !((MediaClip) pbClip).isDefault()) {
                return false;
            }

            ClipBase bgClip = bgClips.get(currentIndex);
            if (bgClip instanceof MediaClip && !((MediaClip) bgClip).isDefault()) {
                return false;
            }

            ClipBase widgetClip = widgetClips.get(currentIndex);
            if (widgetClip instanceof MediaClip && !((MediaClip) widgetClip).isDefault()) {
                return false;
            }
        } else {
            for (int i = 0; i < mediaCount; i++) {
                ClipBase pbClip = pbClips.get(i);
                if (pbClip instanceof MediaClip && !((MediaClip) pbClip).isDefault()) {
                    return false;
                }

                ClipBase bgClip = bgClips.get(i);
                if (bgClip instanceof MediaClip && !((MediaClip) bgClip).isDefault()) {
                    return false;
                }

                ClipBase widgetClip = widgetClips.get(i);
                if (widgetClip instanceof MediaClip && !((MediaClip) widgetClip).isDefault()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    // 可能为空
    public void setBackgroundClip(ImageBgClip clip) {
        // A null clip leaves the current background in place. A non-null clip replaces every
        // background entry with a single clone at index 0.
        if (clip == null) {
            return;
        }
        Map<Integer, ClipBase> bgClips = getOrCreateClipMap("background");
        bgClips.clear();
        bgClips.put(0, clip.clone());
    }

    /**
     * A null clip is ignored. Otherwise a clone replaces any widget clip at that index.
     */
    public void setWidgetClip(int index, ClipBase clip) {
        if (clip == null) {
            return;
        }
        Map<Integer, ClipBase> widgetClips = getOrCreateClipMap("widget");
        widgetClips.put(index, clip.clone());
    }

    /**
     * The whole map is replaced by a deep copy, so later changes to the argument do not reach this
     * manager.
     */
    public void setClips(Map<String, Map<Integer, ClipBase>> clips) {
        this.clips = copyClips(clips);
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Both params must be non-null or nothing is stored. The pair replaces any earlier entry for
     * the index and holds the given objects, not copies.
     */
    public void putVisibility(int index, VisibilityParams fromParams, VisibilityParams toParams) {
        if (fromParams == null || toParams == null) {
            return;
        }
        visibilities.put(index, Pair.create(fromParams, toParams));
    }

    public void setVisibilities(Map<Integer, Pair<VisibilityParams, VisibilityParams>> visibilities) {
        this.visibilities = copyVisibilities(visibilities);
    }

    /**
     * A null clip is ignored. Otherwise a clone replaces any picture-box clip at that index.
     */
    public void setPictureBoxClip(int index, ClipBase clip) {
        if (clip == null) {
            return;
        }
        Map<Integer, ClipBase> pbClips = getOrCreateClipMap("pictureBox");
        pbClips.put(index, clip.clone());
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
