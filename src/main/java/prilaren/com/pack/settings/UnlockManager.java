/*
 * Tracks what the user has unlocked, in a cache named "UnLockData". It covers per-template lock
 * and "new" flags, time-limited unlock windows for logos and mockups, per-group "new" state and a
 * watermark flag. Keys are built by joining a fixed prefix with an id or group name, so each item
 * has its own entries. Groups count as new by comparing a stored version with the mockup version
 * in ConfigManager's config.
 */
package prilaren.com.pack.settings;

import prilaren.com.pack.bean.RangeLongBean;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.utils.RandomUtil;
import prilaren.com.pack.utils.mmkv.MmkvManager;
import prilaren.com.pack.utils.mmkv.MmkvPrefs;
import prilaren.com.pack.utils.TemplateViewUtil;

public class UnlockManager {

    private MmkvPrefs prefs;
    /**
     * Loaded from the store in the constructor; clearWatermarkLock changes only this field and
     * does not write it back.
     */
    private boolean watermarkLocked = true;

    public static boolean shouldShowWatermark(boolean isProImg, boolean useFixedWatermark){
        // && binds tighter than ||, so this is true when any one of these holds: the watermark is
        // unlocked and the image is pro; the image is not pro and a fixed watermark is used; the
        // image is pro and BillingManager.hasAnyAccess() is true; or BillingManager.hasAnyVip() is
        // true.
        boolean show = !getInstance().isWatermarkLocked() && isProImg || !isProImg && useFixedWatermark || isProImg && BillingManager.hasAnyAccess() || BillingManager.hasAnyVip();
        return show;
    }

    private static UnlockManager instance;

    private UnlockManager(){
        prefs = MmkvManager.getInstance().getCache("UnLockData");
        watermarkLocked = prefs.getBoolean("watermarkLock", true);
    }

    public static UnlockManager getInstance() {
        if (instance == null) {
            // Takes the lock on UserManager.class, which is the same monitor that
            // UserManager.getInstance uses.
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UnlockManager();
                }
            }
        }
        return instance;
    }

    public static boolean isWatermarkFree(){
        // Returns true whenever the feature flag is on; otherwise the configured percentage
        // decides through RandomUtil.chance, and a value of 0 or below always gives false.
        if (TemplateViewUtil.isFeatureEnabled()) {
            return true;
        }
        int watermarkPercent = ConfigManager.getInstance().getConfig().getWatermarking();
        return watermarkPercent > 0 && RandomUtil.chance(watermarkPercent);
    }
    
    public long getLogoUnlockEndTime(long logoId) {
        // A stored time of 0 means no unlock has been started for this logo.
        return prefs.getLong("logoUnlockEndTime" + logoId, 0);
    }

    public RangeLongBean getLogoUnlockRange(long logoId){
        return new RangeLongBean(getLogoUnlockStartTime(logoId), getLogoUnlockEndTime(logoId));
    }

    public long getLogoUnlockStartTime(long logoId) {
        return prefs.getLong("logoUnlockStartTime" + logoId, 0);
    }

    public long getMockupUnlockEndTime(long mockupId) {
        return prefs.getLong("mockupUnlockEndTime" + mockupId, 0);
    }

    public RangeLongBean getMockupUnlockRange(long mockupId){
        return new RangeLongBean(getMockupUnlockStartTime(mockupId), getMockupUnlockEndTime(mockupId));
    }

    public long getMockupUnlockStartTime(long mockupId) {
        return prefs.getLong("mockupUnlockStartTime" + mockupId, 0);
    }

    public String templateGroupKey(String group){
        // For example, group "Basic" gives the key "templateGroupBasicNew".
        return "templateGroup" + group + "New";
    }

    public String templateLockKey(int templateId) {
        return "template" + templateId + "Lock";
    }

    public String templateNewKey(int templateId) {
        return "template" + templateId + "New";
    }

    public boolean isGroupOutdated(TemplateGroup group){
        String key = templateGroupKey(group.name);
        int groupVersion = prefs.getInt(key, 0);
        int mockupVersion = ConfigManager.getInstance().getConfig().getMockupVersion();
        // An unset group reads as 0, so it is outdated whenever the config's mockup version is
        // above 0.
        return groupVersion < mockupVersion;
    }

    public boolean isTemplateLocked(TemplateProject templateProject) {
        // Templates default to locked; unlockTemplate stores false, and nothing in this class sets
        // the flag back to true.
        return prefs.getBoolean(templateLockKey(templateProject.templateId), true);
    }

    public boolean isTemplateNew(TemplateProject templateProject) {
        return prefs.getBoolean(templateNewKey(templateProject.templateId), true);
    }

    public boolean isWatermarkLocked(){
        return watermarkLocked;
    }

    public void setLogoUnlockEndTime(long logoId, long time) {
        prefs.putLong("logoUnlockEndTime" + logoId, time);
    }

    public void setLogoUnlockStartTime(long logoId, long time) {
        prefs.putLong("logoUnlockStartTime" + logoId, time);
    }

    public void setMockupUnlockEndTime(long mockupId, long time) {
        prefs.putLong("mockupUnlockEndTime" + mockupId, time);
    }

    public void setMockupUnlockStartTime(long mockupId, long time) {
        prefs.putLong("mockupUnlockStartTime" + mockupId, time);
    }

    public void setGroupNew(TemplateGroup templateGroup, boolean bNew){
        String key = templateGroupKey(templateGroup.name);
        // Marking a group new stores 0, so it stays outdated while the config version is positive.
        // Clearing the flag stores the current config version, so the group stays current until
        // that version goes up.
        int version = bNew ? 0 : ConfigManager.getInstance().getConfig().getMockupVersion();
        prefs.putInt(key, version);
    }

    public void setTemplateNew(TemplateProject templateProject, boolean bNew){
        prefs.putBoolean(templateNewKey(templateProject.templateId), bNew);
    }

    public RangeLongBean startLogoUnlock(long id) {
        // One timestamp is used for both stored values and the returned range, so they match
        // exactly.
        long currentTime = System.currentTimeMillis();
        // unlock lasts three days
        long endTime = currentTime + 259200000L;
        setLogoUnlockStartTime(id, currentTime);
        setLogoUnlockEndTime(id, endTime);
        return new RangeLongBean(currentTime, endTime);
    }

    public RangeLongBean startMockupUnlock(long id) {
        // Same window logic as startLogoUnlock, but under the mockup key prefixes.
        long currentTime = System.currentTimeMillis();
        // unlock lasts three days
        long endTime = currentTime + 259200000L;
        setMockupUnlockStartTime(id, currentTime);
        setMockupUnlockEndTime(id, endTime);
        return new RangeLongBean(currentTime, endTime);
    }

    public void unlockTemplate(TemplateProject templateProject) {
        prefs.putBoolean(templateLockKey(templateProject.templateId), false);
    }

    public void clearWatermarkLock(){
        // Affects only this process; the next construction reads "watermarkLock" from the store
        // again.
        watermarkLocked = false;
    }
}
