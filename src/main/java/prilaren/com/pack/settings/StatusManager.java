/*
 * Keeps per-user app status in a key-value cache named "StatusData" plus the user token. It holds
 * first-use flags, rating and survey counters, mockup id counters, country and area. Most getters
 * read the store with a default that stands for "never set", and most setters write straight back.
 * The draw, export and eraser counters and the two rating display flags live only in fields, so
 * they start at zero or false in every process. The singleton picks its store once, in the
 * constructor, so a later change of token does not move it to another store.
 */
package prilaren.com.pack.settings;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.mmkv.MmkvManager;
import prilaren.com.pack.utils.mmkv.MmkvPrefs;
import prilaren.com.pack.utils.SystemInfoUtils;

public class StatusManager {
    private static StatusManager instance;
    private MmkvPrefs statusStore;

    public EraserParams eraserParams = new EraserParams();

    static {
        new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Session-only counters: they are never persisted and restart at 0 when the process restarts.
     */
    private int drawCounter;
    private int exportCounter;
    private int eraserCounter;

    /**
     * Session-only display flags, set and read through the plain setters and getters below; they
     * are never written to the store.
     */
    private boolean showVipRating;
    private boolean showRatingDialog;

    private StatusManager(){
        // The cache name is built from the token at first access; if no token is stored yet,
        // string concatenation gives "StatusDatanull" and that store stays bound for the life of
        // the singleton.
        statusStore = MmkvManager.getInstance().getCache("StatusData" + UserManager.getInstance().getToken());
    }

    public static StatusManager getInstance() {
        if (instance == null) {
            synchronized (StatusManager.class) {
                if (instance == null) {
                    instance = new StatusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the token straight from the "UserData" store rather than through UserManager's cached
     * copy, so it resolves the store for whatever token is persisted now; the context argument is
     * not used.
     */
    public static MmkvPrefs getStatusStore(Context context) {
        String token = MmkvManager.getInstance().getCache("UserData").getString("token", null);
        return MmkvManager.getInstance().getCache("StatusData" + token);
    }

    /**
     * First-use flags default to true, so a feature counts as unused until its setter stores
     * false.
     */
    public boolean isFirstUseColorSetting(){
        return statusStore.getBoolean("isFirstUseColorSetting",true);
    }

    public boolean isFirstUseCustom(){
        return statusStore.getBoolean("isFirstUseCustom",true);
    }

    public boolean isFirstUseDesignWithBrush(){
        return statusStore.getBoolean("isFirstUseDesignWithBrush",true);
    }

    public boolean isFirstUseMockupWithBrush(){
        return statusStore.getBoolean("isFirstUseMockupWithBrush",true);
    }

    public boolean isFirstUseMockupWithColor(){
        return statusStore.getBoolean("isFirstUseMockupWithColor",true);
    }

    public boolean isFirstUseMockupWithMesh(){
        // The key "setFirstUseMockupWithMesh" differs in pattern from its neighbours but is the
        // same key the setter writes, so both must be changed together.
        return statusStore.getBoolean("setFirstUseMockupWithMesh",true);
    }

    public boolean isHaveToNonIncentiveRate(){
        return statusStore.getBoolean("isHaveToNonIncentiveRate",false);
    }

    public boolean isHaveToRate(){
        return statusStore.getBoolean("isHaveToRate",false);
    }

    /**
     * Whether VIP users still see the credits tab in settings; off unless stored.
     */
    public boolean isCreditsTabEnabled(){
        return statusStore.getBoolean("creditsTabEnabled",false);
    }

    public boolean isEraserCounterReached(){
        // Example: three calls to incrementEraserCounter give 1, 2, 3, and only the third returns
        // true; every later call also returns true because the count is never reset.
        return eraserCounter >= 3;
    }

    public boolean needShowUnlockTimeDialog(){
        return statusStore.getBoolean("needShowUnlockTimeDialog",true);
    }

    public boolean isInAreaTwo(){
        // The area defaults to -1 when unset, so a user whose area was never stored is not in area
        // two.
        return getAreaId() == 2;
    }

    public boolean isFirstInstallOnCurrentVersion(){
        // The first-install version defaults to 0, so this is false until
        // setFirstInstallAppVersion has stored the current version code.
        return getFirstInstallAppVersion() == ShareUtils.getVersionCode();
    }

    public boolean isShowVipRating(){
        return showVipRating;
    }

    public boolean isShowRatingDialog(){
        return showRatingDialog;
    }

    public boolean isDrawCounterReached(){
        return drawCounter >= 3;
    }

    public void setAreaId(int areaId){
        statusStore.putInt("areaId",areaId);
    }

    public void setCanShowVipRatingTime(int canShowVipRatingTime){
        statusStore.putInt("canShowVipRatingTime",canShowVipRatingTime);
    }

    public void setCountryIso(String countryIso){
        statusStore.putString("countryIso",countryIso);
    }

    public void setEnterEraserSettingNum(int enterEraserSettingNum){
        statusStore.putInt("enterEraserSettingNum",enterEraserSettingNum);
    }

    public void setFirstInstallAppVersion(int versionCode){
        statusStore.putInt("firstInstallAppVersion",versionCode);
    }

    public void setFirstUseBgRatio(boolean isFirstUseBgRatio) {
        statusStore.putBoolean("isFirstUseBgRatio",isFirstUseBgRatio);
    }

    public void setFirstUseColorSetting(boolean isFirstUseColorSetting) {
        statusStore.putBoolean("isFirstUseColorSetting",isFirstUseColorSetting);
    }

    public void setFirstUseCustom(boolean isFirstUseCustom){
        statusStore.putBoolean("isFirstUseCustom",isFirstUseCustom);
    }

    public void setFirstUseDesignWithBrush(boolean isFirstUseDesignWithBrush){
        statusStore.putBoolean("isFirstUseDesignWithBrush",isFirstUseDesignWithBrush);
    }

    public void setFirstUseMockupWithBrush(boolean isFirstUseMockupWithBrush){
        statusStore.putBoolean("isFirstUseMockupWithBrush",isFirstUseMockupWithBrush);
    }

    public void setFirstUseMockupWithColor(boolean isFirstUseMockupWithColor){
        statusStore.putBoolean("isFirstUseMockupWithColor",isFirstUseMockupWithColor);
    }

    public void incrementCustomMockupEditId(){
        // Read-then-write with no lock: two concurrent calls can both read the same value and
        // store the same result. The default is Integer.MIN_VALUE, so the first call stores
        // MIN_VALUE + 1.
        statusStore.putInt("customMockupEditId",getCustomMockupEditId() + 1);
    }

    public void setFirstUseMockupWithMesh(boolean isFirstUseMockupWithMesh){
        statusStore.putBoolean("setFirstUseMockupWithMesh",isFirstUseMockupWithMesh);
    }

    public void incrementCustomMockupId(){
        // The default is 50000, so the getter returns 50000 before any increment and the first
        // increment stores 50001.
        statusStore.putInt("customMockupId",getCustomMockupId() + 1);
    }

    public void setHaveToNonIncentiveRate(){
        statusStore.putBoolean("isHaveToNonIncentiveRate",true);
    }

    public void incrementExportShowSurveyNum(){
        int num = getExportShowSurveyNum();
        statusStore.putInt("exportShowSurveyNum",num+1);
    }

    public void setHaveToRate(){
        statusStore.putBoolean("isHaveToRate",true);
    }

    public void incrementExportSucceedNum(){
        int num = getExportSucceedNum();
        statusStore.putInt("exportSucceedNum",num+1);
    }

    public void setNeedShowUnlockTimeDialog(boolean isNeed) {
        statusStore.putBoolean("needShowUnlockTimeDialog",isNeed);
    }

    /**
     * Adds to the session counter and reports whether it has reached 3, so callers get the
     * threshold check in one call.
     */
    public boolean incrementEraserCounter(){
        eraserCounter+=1;
        return isEraserCounterReached();
    }

    public void setRateUsRate(int currentRating){
        statusStore.putInt("rateUsRate",currentRating);
    }

    public void incrementRatingDialogCancelNum(){
        int num = getRatingDialogCancelNum();
        statusStore.putInt("ratingDialogCancelNum",num+1);
    }

    public void setShowVipRating(boolean showVipRating){
        this.showVipRating = showVipRating;
    }

    public void incrementSaveAdNum(){
        int num = getSaveAdNum();
        statusStore.putInt("saveAdNum",num+1);
    }

    public void setShowRatingDialog(boolean showRatingDialog){
        this.showRatingDialog = showRatingDialog;
    }

    /**
     * Returns the new session count, for example 1 after the first export in a process.
     */
    public int incrementExportCounter(){
        exportCounter+=1;
        return getExportCounter();
    }

    public void setShowSplashGuide(boolean isShowSplashGuide) {
        statusStore.putBoolean("showSplashGuide",isShowSplashGuide);
    }

    public boolean incrementDrawCounter(){
        drawCounter += 1;
        return isDrawCounterReached();
    }

    public void setToVipRatingNum(int toVipRatingNum){
        statusStore.putInt("toVipRatingNum",toVipRatingNum);
    }

    public int getAreaId(){
        return statusStore.getInt("areaId",-1);
    }

    public void setUnlockWithCreditsCounts(int unlockWithCreditsCounts){
        // The key starts with a capital "U"; the getter uses the same spelling, and both must
        // match.
        statusStore.putInt("UnlockWithCreditsCounts",unlockWithCreditsCounts);
    }

    public int getCanShowVipRatingTime(){
        // Defaults to 2 when nothing has been stored.
        return statusStore.getInt("canShowVipRatingTime",2);
    }

    public String getCountryIso(){
        // An empty stored string counts as missing, just like null, and triggers the lookup below.
        String countryIso = statusStore.getString("countryIso",null);
        if(TextUtils.isEmpty(countryIso)){
            // The fallback order is SIM country, then the default locale's country, then "US". For
            // example, with no SIM and a locale country of "DE", it stores and returns "DE".
            countryIso = SystemInfoUtils.getSimCountryUpper();

            if (TextUtils.isEmpty(countryIso)) {
                countryIso = Locale.getDefault().getCountry();
                if (TextUtils.isEmpty(countryIso)) {
                    countryIso = "US";
                }
            }

            // The resolved value is persisted, so later calls return it without repeating the
            // lookup even if the SIM or locale changes.
            setCountryIso(countryIso);
        }
        return countryIso;
    }

    public int getCustomMockupEditId(){
        return statusStore.getInt("customMockupEditId", Integer.MIN_VALUE);
    }

    public int getCustomMockupId(){
        return statusStore.getInt("customMockupId",50000);
    }

    public int getEnterEraserSettingNum(){
        return statusStore.getInt("enterEraserSettingNum",0);
    }

    public int getExportShowSurveyNum(){
        return statusStore.getInt("exportShowSurveyNum",0);
    }

    public int getExportSucceedNum(){
        return statusStore.getInt("exportSucceedNum",0);
    }

    public int getFirstInstallAppVersion(){
        return statusStore.getInt("firstInstallAppVersion",0);
    }

    public int getRatingDialogCancelNum(){
        return statusStore.getInt("ratingDialogCancelNum",0);
    }

    public int getSaveAdNum(){
        return statusStore.getInt("saveAdNum",0);
    }

    /**
     * Session-only value kept in a field, not in the store.
     */
    public int getExportCounter(){
        return exportCounter;
    }

    public int getToVipRatingNum(){
        return statusStore.getInt("toVipRatingNum",0);
    }

    public int getUnlockWithCreditsCounts(){
        return statusStore.getInt("UnlockWithCreditsCounts",0);
    }

    public boolean isFirstUseBgRatio(){
        return statusStore.getBoolean("isFirstUseBgRatio",true);
    }
}
