/*
 * Loads and caches the app's catalog data: config, logo, template, symbol, font, pattern,
 * gradient, theme, suggestion, price and credits lists, plus bundled asset lists such as filters,
 * brushes, VIP features and guides. One lazily created instance holds them. Most loaders work the
 * same way: they return the in-memory field when it is set. Otherwise they fetch the JSON through
 * ApiClient, parse and filter it, write the raw response under a storage directory, store it and
 * call back. On a network error or parse failure, and in local-only builds, a fallback reads the
 * cached file, and that read falls back to the bundled asset at the same relative path. A null
 * field means not loaded yet. Callbacks run on a background thread or on whichever thread
 * ApiClient delivers on.
 */
package prilaren.com.pack.data;

import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.utils.JsonUtils;

import com.fasterxml.jackson.core.type.TypeReference;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.App;
import prilaren.com.pack.callback.Action;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.bean.CreditsConfig;
import prilaren.com.pack.bean.EraserGuide;
import prilaren.com.pack.bean.GuideInfo;
import prilaren.com.pack.bean.SplashGuide;
import prilaren.com.pack.bean.Suggestions;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.SymbolGroup;
import prilaren.com.pack.bean.TipInfo;
import prilaren.com.pack.bean.VipFeature;
import prilaren.com.pack.bean.brush.Brush;
import prilaren.com.pack.bean.brush.BrushGroup;
import prilaren.com.pack.bean.downloadSource.GradientSource;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.downloadSource.PatternSource;
import prilaren.com.pack.bean.downloadSource.ThemeSource;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.filters.FilterGroup;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.bean.price.AreaPriceInfo;
import prilaren.com.pack.bean.price.AreaPriceInfoGroup;
import prilaren.com.pack.bean.price.PriceInfo;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.bean.textFont.TextFontGroup;
import prilaren.com.pack.bean.textFont.TextFontItem;
import prilaren.com.pack.http.resposeBean.ResponseBean;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.url.ApiClient;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.MemoryUtils;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.ThreadUtil;

/**
 * Each loader checks its own field first. Once a field is set, later calls are answered from
 * memory until a refresh method replaces it or clears it.
 */
public class ConfigManager {

    /**
     * Only takes effect together with App.isDevBuild in isLocalOnly. While both are true, the
     * loaders that check isLocalOnly skip the network and go straight to the cache or asset
     * fallback.
     */
    private static boolean enabled = true;

    /**
     * Holds the remote config once it arrives, or else the bundled asset copy from
     * loadLocalConfig. The template loaders compare against its mockup version, and applyRating
     * reads its version code and rating.
     */
    private Config config;
    /**
     * Written from a network callback in refreshFeaturedTemplates. Declaring it volatile makes
     * that write visible to other threads.
     */
    private volatile List<Integer> featuredIds;
    /**
     * Projects in the order of the featured id list. refreshFeaturedTemplates sets it back to
     * null, which makes the next loadFeaturedTemplates call rebuild it.
     */
    private volatile List<TemplateProject> featuredTemplates;
    /**
     * Template groups after version filtering. findGroupByTemplateId reads this field directly
     * instead of loading it.
     */
    private List<TemplateGroup> templateGroups;
    /**
     * This field and the next four back loadLogoGroupsByType types 0 to 4, in declaration order.
     * Each one is assigned in a task posted to the main thread after its first fetch.
     */
    private List<LogoGroup> featureGroups;
    private List<LogoGroup> logoGroups;
    private List<LogoGroup> cutoutGroups;
    private List<LogoGroup> designGroups;
    private List<LogoGroup> selectedDesignGroups;
    private List<SymbolGroup> symbolGroups;
    private List<Suggestions> suggestions;
    private List<Integer> colors;
    private List<TextFontItem> fontItems;
    private List<ImageSource> patterns;
    private List<ImageSource> gradients;
    private List<FilterGroup> filterGroups;
    private List<BrushGroup> brushGroups;
    private List<ImageSource> themes;
    private List<VipFeature> vipFeatures;
    private List<VipFeature> creditsVipFeatures;
    /**
     * refreshCreditsConfig fills this synchronously from the cache, then replaces it with the
     * network copy once that copy parses.
     */
    private CreditsConfig creditsConfig;
    private List<SplashGuide> splashGuides;
    private List<TipInfo> mockupGuides;
    private List<EraserGuide> eraserGuides;
    private List<GuideInfo> customGuides;
    /**
     * Filled the same way as creditsConfig: refreshAreaPriceInfoGroup reads the cache
     * synchronously, and loadAreaPriceInfoGroup memoizes the result.
     */
    private AreaPriceInfoGroup areaPriceInfoGroup;

    private static ConfigManager instance = null;

    private ConfigManager() {

    }

    /**
     * Creates the instance on first use. The second null check inside the lock stops two threads
     * that both passed the first check from each creating an instance.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * getConfig runs first, so config is already loaded (from the asset, if the network has not
     * answered) before the refreshes run. Both refresh calls read their cache files synchronously
     * on the calling thread. A successful network response then replaces each cached value.
     */
    public void init() {
        getConfig();
        refreshCreditsConfig();
        refreshAreaPriceInfoGroup();
    }

    /**
     * True only in dev builds while enabled is set. loadConfig and the load methods check it. The
     * refresh methods do not check it and always call ApiClient.
     */
    public boolean isLocalOnly() {
        return App.isDevBuild && enabled;
    }

    /**
     * Reads cacheDir + path from storage. It falls back to the bundled asset with the same
     * relative path when the file is missing, when parsing gives null, or when an IOException is
     * thrown. The two strings are joined with no separator, so cacheDir must end with one.
     * Example: cacheDir "/d/jsons/" and path "config/suggestions_gp.json" read
     * "/d/jsons/config/suggestions_gp.json", then asset "config/suggestions_gp.json". The method
     * returns null only when both reads fail. Exceptions other than IOException are not caught.
     */
    @Nullable
    public static <T> T readCachedEntity(String cacheDir, String path, TypeReference<T> ref) {
        try {
            File file = new File(cacheDir + path);
            if (file.exists()) {
                T t = JsonUtils.readValue(file, ref);
                return t != null ? t : readEntity(path, ref);
            }
        } catch (IOException e) {
            return readEntity(path, ref);
        }
        return readEntity(path, ref);
    }

    /**
     * Stores the raw response text, not the filtered objects. A later readCachedEntity parses it
     * again, which is why every fallback path repeats the version filtering.
     */
    public static void saveCache(String cacheDir, String path, String json) {
        FileUtils.writeString(json, cacheDir + path);
    }

    /**
     * Reads only from the bundled assets. An IOException is logged and turned into null, so
     * callers must handle a null result.
     */
    @Nullable
    public static <T> T readEntity(String path, TypeReference<T> ref) {
        try {
            return JsonUtils.readValue(AssetHelper.instance.openAsset(path), ref);
        } catch (IOException exception) {
            Log.e("ConfigManager", "getEntity: " + path + " ", exception);
        }
        return null;
    }

    /**
     * Reads the asset on a background thread and passes the result, which may be null, to the
     * callback on that same thread.
     */
    public static <T> void loadEntity(String path, TypeReference<T> ref, @NonNull ResultCallback<T> callback) {
        ThreadUtil.runInBackground(() -> {
            T t = readEntity(path, ref);
            callback.onResult(t);
        });
    }

    /**
     * Starts the remote request unless the build is local-only, then always loads the asset config
     * on the calling thread. The asset copy is used only while config is still null. A later
     * remote success overwrites it and applies the rating again, so getConfig can return the asset
     * copy first and the remote copy afterwards.
     */
    public void loadConfig() {
        if (!isLocalOnly()) {
            String path = configPath();
            String token = ApiStringHelper.encryptParam(path);
            ApiClient.get(token, new TypeReference<Config>() {
                             },
                    new ApiClient.ResponseCallback<Config>() {
                        @Override
                        public void onError(ResponseBean responseBean) {
                            Log.e("ConfigManager", "download config file error:" + token);
                        }

                        @Override
                        public void onSuccess(Config data) {
                            // The remote config replaces whatever config holds, including an asset
                            // copy that was already applied.
                            config = data;
                            applyRating(true);
                        }
                    });
        }
        loadLocalConfig();
    }

    /**
     * Forces a network reload of the logo list whatever logoGroups holds, using the same version
     * filter as fetchLogoGroups. On a network error or parse failure nothing is stored and the
     * callback is not called. On success the field is assigned on the delivering thread, not
     * posted to the main thread as loadLogoGroups does.
     */
    public void refreshLogoGroups(ResultCallback<List<LogoGroup>> callback) {
        String dir = StorageDirs.getInstance().getImagesDir();
        String path = "logo/logo_group_gp.json";
        ApiClient.getString(ApiStringHelper.decryptParam(path), new ApiClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    List<LogoGroup> typedList = JsonUtils.readValue(response, new TypeReference<List<LogoGroup>>() {});
                    // Groups and logos are walked from the end so that removing by index does not
                    // skip the next entry. Example: logos [A usable, B not usable, C usable] are
                    // visited C, B, A; B is removed at j=1 and the result is [A, C].
                    for (int i = typedList.size() - 1; i >= 0; i--) {
                        LogoGroup group = typedList.get(i);
                        for (int j = group.logos.size() - 1; j >= 0; j--) {
                            Logo logo = group.logos.get(j);
                            // Null entries are skipped but stay in the list. They also count
                            // toward a group's size, so a group holding only nulls is kept.
                            if (logo != null) {
                                if (!logo.isCanUseByVersion()) {
                                    group.logos.remove(j);
                                    continue;
                                }
                                // One newAdd logo among the survivors is enough to set haveNewLogo
                                // on its group. Every surviving logo is also tagged with its
                                // group's name.
                                if (logo.newAdd) {
                                    group.haveNewLogo = true;
                                }
                                logo.categoryName = group.name;
                            }
                        }
                        // A group left with no logos is removed by object. Walking backwards keeps
                        // index i valid for the groups not yet visited.
                        if (group.logos.size() == 0) {
                            typedList.remove(group);
                        }
                    }
                    logoGroups = typedList;
                    // The cache is written only after parsing and filtering finish. A response
                    // that fails to parse leaves the earlier cache file in place.
                    saveCache(dir, path, response);
                    callback.onResult(logoGroups);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResponseBean responseBean) {
            }
        });
    }

    /**
     * Serves type 0 of loadLogoGroupsByType. The callback gets the fresh groups right away, while
     * the field is assigned in a posted main-thread task. A second call that arrives before that
     * task runs still sees null and fetches again.
     */
    private void loadFeatureGroups(ResultCallback<List<LogoGroup>> callback) {
        if (featureGroups == null) {
            String path = "feature/feature_group_gp.json";
            fetchLogoGroups(path, groups -> {
                ThreadUtil.runOnMainThread(() -> {
                    featureGroups = groups;
                });
                callback.onResult(groups);
            });
        } else {
            callback.onResult(featureGroups);
        }
    }

    /**
     * Type 3 of loadLogoGroupsByType, with the same fetch-then-post pattern as loadFeatureGroups.
     * findDesignLogoById searches this list.
     */
    private void loadDesignGroups(ResultCallback<List<LogoGroup>> callback) {
        if (designGroups == null) {
            String path = "templates/design_tempt.json";
            fetchLogoGroups(path, groups -> {
                ThreadUtil.runOnMainThread(() -> {
                    designGroups = groups;
                });
                callback.onResult(groups);
            });
        }
        else {
            callback.onResult(designGroups);
        }
    }

    /**
     * Type 2 of loadLogoGroupsByType. The flow matches loadFeatureGroups, including the field
     * being set on the main thread after the callback has run.
     */
    private void loadCutoutGroups(ResultCallback<List<LogoGroup>> callback) {
        if (cutoutGroups == null) {
            String path = "cutout/cutout_group_gp.json";
            fetchLogoGroups(path, groups -> {
                ThreadUtil.runOnMainThread(() -> {
                    cutoutGroups = groups;
                });
                callback.onResult(groups);
            });
        } else {
            callback.onResult(cutoutGroups);
        }
    }

    /**
     * Type 4 of loadLogoGroupsByType, with the same flow as loadFeatureGroups.
     */
    private void loadSelectedDesignGroups(ResultCallback<List<LogoGroup>> callback) {
        if (selectedDesignGroups == null) {
            String path = "templates/template_selected_design.json";
            fetchLogoGroups(path, groups -> {
                ThreadUtil.runOnMainThread(() -> {
                    selectedDesignGroups = groups;
                });
                callback.onResult(groups);
            });
        } else {
            callback.onResult(selectedDesignGroups);
        }
    }

    /**
     * Type 1 of loadLogoGroupsByType, also used by findLogoById. refreshLogoGroups can replace the
     * stored list later.
     */
    public void loadLogoGroups(ResultCallback<List<LogoGroup>> callback) {
        if (logoGroups == null) {
            String path = "logo/logo_group_gp.json";
            fetchLogoGroups(path, groups -> {
                ThreadUtil.runOnMainThread(() -> {
                    logoGroups = groups;
                });
                callback.onResult(groups);
            });
        } else {
            callback.onResult(logoGroups);
        }
    }

    /**
     * Fetches and filters one logo-group file without writing any field; each caller decides where
     * to keep the result. checkedAction is the fallback. It reads the cached copy or the asset and
     * applies the same version filter. Local-only builds run it on a background thread. Otherwise
     * it runs after a network error, or after the response fails to parse, on the thread that
     * delivered the response.
     */
    private void fetchLogoGroups(String path, ResultCallback<List<LogoGroup>> callback) {
        String dir = StorageDirs.getInstance().getImagesDir();
        Action checkedAction = () -> {
            List<LogoGroup> typedList = readCachedEntity(dir, path, new TypeReference<List<LogoGroup>>() {});
            // With neither cache nor asset readable, the fallback reports an empty list rather
            // than null.
            if (typedList == null) {
                typedList = new ArrayList<>();
            }
            for (int i = typedList.size() - 1; i >= 0; i--) {
                LogoGroup group = typedList.get(i);
                for (int j = group.logos.size() - 1; j >= 0; j--) {
                    Logo logo = group.logos.get(j);
                    if (logo != null) {
                        if (!logo.isCanUseByVersion()) {
                            group.logos.remove(j);
                            continue;
                        }
                        if (logo.newAdd) {
                            group.haveNewLogo = true;
                        }
                        logo.categoryName = group.name;
                    }
                }
                if (group.logos.size() == 0) {
                    typedList.remove(group);
                }
            }
            callback.onResult(typedList);
        };
        if (isLocalOnly()) {
            ThreadUtil.runInBackground(checkedAction::execute);
            return;
        }
        // The asset-style path is turned into the request string by ApiStringHelper before it goes
        // to ApiClient. The untouched path is still used for the cache file name.
        String pathToken = ApiStringHelper.decryptParam(path);
        ApiClient.getString(pathToken, new ApiClient.ResponseCallback<String>() {
            @Override
            public void onError(ResponseBean responseBean) {
                checkedAction.execute();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    List<LogoGroup> typedList = JsonUtils.readValue(response, new TypeReference<List<LogoGroup>>() {});
                    for (int i = typedList.size() - 1; i >= 0; i--) {
                        LogoGroup group = typedList.get(i);
                        for (int j = group.logos.size() - 1; j >= 0; j--) {
                            Logo logo = group.logos.get(j);
                            if (logo != null) {
                                if (!logo.isCanUseByVersion()) {
                                    group.logos.remove(j);
                                    continue;
                                }
                                if (logo.newAdd) {
                                    group.haveNewLogo = true;
                                }
                                logo.categoryName = group.name;
                            }
                        }
                        if (group.logos.size() == 0) {
                            typedList.remove(group);
                        }
                    }
                    // The raw response is cached only once parsing and filtering have finished. A
                    // response that throws IOException goes to the fallback without replacing the
                    // cache file.
                    saveCache(dir, path, response);
                    callback.onResult(typedList);
                } catch (IOException e) {
                    e.printStackTrace();
                    checkedAction.execute();
                }
            }
        });
    }

    /**
     * Reads the cache synchronously so creditsConfig has a value at once, then asks the network
     * for a fresh copy. A successful parse replaces both the field and the cache file. Errors are
     * logged or ignored and keep the cached value. No callback is offered, so readers see the new
     * value only after it has been stored.
     */
    public void refreshCreditsConfig() {
        String path = "config/credits_config.json";
        String dir = StorageDirs.getInstance().getJsonsDir();
        creditsConfig = readCachedEntity(dir, path, new TypeReference<CreditsConfig>() {});
        ApiClient.getString(ApiStringHelper.decryptParam(path), new ApiClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    CreditsConfig typedList = JsonUtils.readValue(response, new TypeReference<CreditsConfig>() {});
                    creditsConfig = typedList;
                    saveCache(dir, path, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResponseBean responseBean) {
            }
        });
    }

    /**
     * Answers from memory when the group is already set. Otherwise it fetches the file chosen by
     * areaPriceInfoPath, with the usual cache-then-asset fallback. The callback can receive null
     * when no source can be read.
     */
    public void loadAreaPriceInfoGroup(ResultCallback<AreaPriceInfoGroup> callback) {
        if (areaPriceInfoGroup != null) {
            callback.onResult(areaPriceInfoGroup);
            return;
        }
        String dir = StorageDirs.getInstance().getJsonsDir();
        Action action = () -> {
            AreaPriceInfoGroup infoGroup = readCachedEntity(dir, areaPriceInfoPath(), new TypeReference<AreaPriceInfoGroup>() {});
            // Keeps a value that another call stored in the meantime, instead of overwriting it
            // with a possibly older cached copy.
            if (areaPriceInfoGroup == null) {
                areaPriceInfoGroup = infoGroup;
            }
            callback.onResult(areaPriceInfoGroup);
        };
        if (isLocalOnly()) {
            ThreadUtil.runInBackground(action::execute);
            return;
        }
        String token = ApiStringHelper.decryptParam(areaPriceInfoPath());
        ApiClient.getString(token, new ApiClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    AreaPriceInfoGroup infoGroup = JsonUtils.readValue(response, new TypeReference<AreaPriceInfoGroup>() {});
                    // The file name is recomputed here. As long as the recorded first-install
                    // version does not change, the cache is written under the same name that the
                    // fallback reads.
                    saveCache(dir, areaPriceInfoPath(), response);
                    areaPriceInfoGroup = infoGroup;
                    callback.onResult(areaPriceInfoGroup);
                } catch (Exception e) {
                    e.printStackTrace();
                    action.execute();
                }
            }

            @Override
            public void onError(ResponseBean responseBean) {
                action.execute();
            }
        });
    }

    /**
     * The choice follows the app version recorded at first install. A recorded value of 63 reads
     * config/area_priceInfo_group.json; 64 or higher reads config/area_priceInfo_group_new.json.
     */
    @NonNull
    private String areaPriceInfoPath() {
        if (StatusManager.getInstance().getFirstInstallAppVersion() < 64) {
            return "config/area_priceInfo_group.json";
        } else {
            return "config/area_priceInfo_group_new.json";
        }
    }

    /**
     * Reduces the group to the entry for the current area through getAreaPriceInfoByArea. A null
     * group gives null, and a null callback is tolerated.
     */
    public void loadAreaPriceInfo(ResultCallback<AreaPriceInfo> callback) {
        loadAreaPriceInfoGroup(data -> {
            if (callback != null) {
                callback.onResult(data != null ? data.getAreaPriceInfoByArea() : null);
            }
        });
    }

    /**
     * Same as loadAreaPriceInfo, but passes on the price list for the current area from
     * getPriceInfoByArea.
     */
    public void loadPriceInfos(ResultCallback<List<PriceInfo>> callback) {
        loadAreaPriceInfoGroup(data -> {
            if (callback != null) {
                callback.onResult(data != null ? data.getPriceInfoByArea() : null);
            }
        });
    }

    /**
     * Applies a flat version filter: entries whose isCanUseByVersion is false are dropped, with no
     * grouping. A network success replaces the field even if a fallback already set it. The
     * fallback keeps an existing value.
     */
    public void loadSuggestions(ResultCallback<List<Suggestions>> callback) {
        if (suggestions == null) {
            String dir = StorageDirs.getInstance().getJsonsDir();
            String path = "config/suggestions_gp.json";
            Action action = () -> {
                List<Suggestions> list = readCachedEntity(dir, path, new TypeReference<List<Suggestions>>() {
                });
                if (list == null) {
                    list = new ArrayList<>();
                }
                // 版本 过滤
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (!list.get(i).isCanUseByVersion()) {
                        list.remove(i);
                    }
                }
                if (suggestions == null) {
                    suggestions = list;
                }
                callback.onResult(suggestions);
            };
            if (isLocalOnly()) {
                ThreadUtil.runInBackground(action::execute);
                return;
            }
            String pathToken = ApiStringHelper.decryptParam(path);
            ApiClient.getString(pathToken, new ApiClient.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        List<Suggestions> list = JsonUtils.readValue(response, new TypeReference<List<Suggestions>>() {});
                        // 版本 过滤
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if (!list.get(i).isCanUseByVersion()) {
                                list.remove(i);
                            }
                        }
                        saveCache(dir, path, response);
                        suggestions = list;
                        callback.onResult(suggestions);
                    } catch (Exception e) {
                        e.printStackTrace();
                        action.execute();
                    }
                }

                @Override
                public void onError(ResponseBean responseBean) {
                    action.execute();
                }
            });
        }
        else {
            callback.onResult(suggestions);
        }
    }

    /**
     * Reads only from the asset. It parses config/color.json with fastjson instead of JsonUtils
     * and converts each entry's colorHexStr through Color.parseColor. Any exception, including a
     * badly formed colour string, returns before the callback. On failure the callback is never
     * called and colors stays null, so the next call tries again.
     */
    public void loadColors(ResultCallback<List<Integer>> callback) {
        if (colors == null) {
            ThreadUtil.runInBackground(() -> {
                List<Integer> list;
                try {
                    String path = "config/color.json";
                    InputStream inputStream = AssetHelper.instance.openAsset(path);
                    String json = FileUtils.readString(inputStream);
                    inputStream.close();

                    com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSON.parseArray(json);
                    // The capacity of 50 only presizes the list; more colours still fit.
                    list = new ArrayList<>(50);
                    // If parseArray returns null, the result is an empty list and it is still
                    // stored and passed on.
                    if (array != null) {
                        for (int i = 0; i < array.size(); i++) {
                            String colorStr = array.getJSONObject(i).getString("colorHexStr");
                            int color = Color.parseColor(colorStr);
                            list.add(color);
                        }
                    }
                    colors = list;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Reached only when parsing succeeded. The callback runs on the background thread.
                callback.onResult(list);
            });
        } else {
            callback.onResult(colors);
        }
    }

    /**
     * Flattens every font group into one list, keeping group order and then item order within each
     * group; the grouping itself is not kept. The cache file lives in the images directory, not
     * the jsons directory. Only IOException sends a network response to the fallback.
     */
    public void loadFontItems(ResultCallback<List<TextFontItem>> callback) {
        if (fontItems == null) {
            String dir = StorageDirs.getInstance().getImagesDir();
            String path = "config/font_categories.json";
            Action action = () -> {
                List<TextFontGroup> list = readCachedEntity(dir, path, new TypeReference<List<TextFontGroup>>() {
                });
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Built on the fallback path so that fontItems is never set to a half-filled list.
                List<TextFontItem> newFontItems = new ArrayList<>();
                for (TextFontGroup group : list) {
                    newFontItems.addAll(group.items);
                }
                if (fontItems == null) {
                    fontItems = newFontItems;
                }
                callback.onResult(fontItems);
            };
            if (isLocalOnly()) {
                ThreadUtil.runInBackground(action::execute);
                return;
            }
            String token = ApiStringHelper.decryptParam(path);
            ApiClient.getString(token, new ApiClient.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        List<TextFontGroup> list = JsonUtils.readValue(response, new TypeReference<List<TextFontGroup>>() {});
                        List<TextFontItem> newFontItems = new ArrayList<>();
                        for (TextFontGroup group : list) {
                            newFontItems.addAll(group.items);
                        }
                        fontItems = newFontItems;
                        saveCache(dir, path, response);
                        callback.onResult(fontItems);
                    } catch (IOException e) {
                        e.printStackTrace();
                        action.execute();
                    }
                }

                @Override
                public void onError(ResponseBean responseBean) {
                    action.execute();
                }
            });
        } else {
            callback.onResult(fontItems);
        }
    }

    /**
     * Copying into a new ArrayList lets a List<PatternSource> be stored in the List<ImageSource>
     * field, because Java generics do not allow assigning one to the other directly. When nothing
     * can be read, the fallback stores an empty list.
     */
    public void loadPatterns(ResultCallback<List<ImageSource>> callback) {
        if (patterns == null) {
            String dir = StorageDirs.getInstance().getImagesDir();
            String path = "config/pattern.json";
            Action action = () -> {
                List<PatternSource> list = readCachedEntity(dir, path, new TypeReference<List<PatternSource>>() {
                });
                if (patterns == null) {
                    patterns = list == null ? new ArrayList<>() : new ArrayList<>(list);
                }
                callback.onResult(patterns);
            };
            if (isLocalOnly()) {
                ThreadUtil.runInBackground(action::execute);
                return;
            }
            String token = ApiStringHelper.decryptParam(path);
            ApiClient.getString(token, new ApiClient.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        List<PatternSource> list = JsonUtils.readValue(response, new TypeReference<List<PatternSource>>() {});
                        patterns = new ArrayList<>(list);
                        saveCache(dir, path, response);
                        callback.onResult(patterns);
                    } catch (IOException e) {
                        e.printStackTrace();
                        action.execute();
                    }
                }

                @Override
                public void onError(ResponseBean responseBean) {
                    action.execute();
                }
            });
        } else {
            callback.onResult(patterns);
        }
    }

    /**
     * Same flow as loadPatterns, for GradientSource entries read from config/gradient.json. The
     * list is copied into ImageSource form in the same way.
     */
    public void loadGradients(ResultCallback<List<ImageSource>> callback) {
        if (gradients == null) {
            String dir = StorageDirs.getInstance().getImagesDir();
            String path = "config/gradient.json";
            Action action = () -> {
                List<GradientSource> list = readCachedEntity(dir, path, new TypeReference<List<GradientSource>>() {
                });
                if (gradients == null) {
                    gradients = list == null ? new ArrayList<>() : new ArrayList<>(list);
                }
                callback.onResult(gradients);
            };
            if (isLocalOnly()) {
                ThreadUtil.runInBackground(action::execute);
                return;
            }
            String token = ApiStringHelper.decryptParam(path);
            ApiClient.getString(token, new ApiClient.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        List<GradientSource> list = JsonUtils.readValue(response, new TypeReference<List<GradientSource>>() {});
                        gradients = new ArrayList<>(list);
                        saveCache(dir, path, response);
                        callback.onResult(gradients);
                    } catch (IOException e) {
                        e.printStackTrace();
                        action.execute();
                    }
                }

                @Override
                public void onError(ResponseBean responseBean) {
                    action.execute();
                }
            });
        } else {
            callback.onResult(gradients);
        }
    }

    /**
     * Same flow as loadPatterns, for ThemeSource entries read from config/theme.json. As there, a
     * network success replaces themes even if a fallback has already filled it.
     */
    public void loadThemes(ResultCallback<List<ImageSource>> callback) {
        if (themes == null) {
            String dir = StorageDirs.getInstance().getImagesDir();
            String path = "config/theme.json";
            Action action = () -> {
                List<ThemeSource> list = readCachedEntity(dir, path, new TypeReference<List<ThemeSource>>() {
                });
                if (themes == null) {
                    themes = list == null ? new ArrayList<>() : new ArrayList<>(list);
                }
                callback.onResult(themes);
            };
            if (isLocalOnly()) {
                ThreadUtil.runInBackground(action::execute);
                return;
            }
            String token = ApiStringHelper.decryptParam(path);
            ApiClient.getString(token, new ApiClient.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        List<ThemeSource> list = JsonUtils.readValue(response, new TypeReference<List<ThemeSource>>() {});
                        themes = new ArrayList<>(list);
                        saveCache(dir, path, response);
                        callback.onResult(themes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        action.execute();
                    }
                }

                @Override
                public void onError(ResponseBean responseBean) {
                    action.execute();
                }
            });
        } else {
            callback.onResult(themes);
        }
    }

    /**
     * Reads only from the asset on a background thread. Each filter's download state is refreshed
     * before the list is stored. Later calls return the stored list without refreshing those
     * states again.
     */
    public void loadFilterGroups(ResultCallback<List<FilterGroup>> callback) {
        if (filterGroups == null) {
            ThreadUtil.runInBackground(() -> {
                String path = "filter/filters.json";
                List<FilterGroup> list = readEntity(path, new TypeReference<List<FilterGroup>>() {
                });
                if (list == null) {
                    list = new ArrayList<>();
                }
                for (FilterGroup group : list) {
                    for (Filter filter : group.filters) {
                        filter.updateDownloadState();
                    }
                }
                if (filterGroups == null) {
                    filterGroups = list;
                }
                callback.onResult(filterGroups);
            });
        } else {
            callback.onResult(filterGroups);
        }
    }

    /**
     * Same flow as loadFilterGroups, for brushes. Download states are refreshed once, on first
     * load.
     */
    public void loadBrushGroups(ResultCallback<List<BrushGroup>> callback) {
        if (brushGroups == null) {
            ThreadUtil.runInBackground(() -> {
                String path = "brush/brushes.json";
                List<BrushGroup> list = readEntity(path, new TypeReference<List<BrushGroup>>() {
                });
                if (list == null) {
                    list = new ArrayList<>();
                }
                for (BrushGroup group : list) {
                    for (Brush brush : group.brushes) {
                        brush.updateDownloadState();
                    }
                }
                if (brushGroups == null) {
                    brushGroups = list;
                }
                callback.onResult(brushGroups);
            });
        } else {
            callback.onResult(brushGroups);
        }

    }

    /**
     * Builds the featured list from an id list plus the template groups. Ids come from the cached
     * file or the asset. resultCallback loads the groups and places each matching project in the
     * slot of its id. An empty id source gives an empty list.
     */
    public void loadFeaturedTemplates(ResultCallback<List<TemplateProject>> callback) {
        if (featuredTemplates == null) {
            String dir = StorageDirs.getInstance().getJsonsDir();
            String path = "config/template_group_featured_gp.json";
            // Example: ids [12, 7, 30] with projects 7 and 12 present and 30 absent. The slots
            // fill as [p12, p7, null] and collapse to [p12, p7], so the list follows id order, not
            // group order.
            ResultCallback<List<Integer>> resultCallback = (featuredIds) -> {
                TemplateProject[] featuredSlots = new TemplateProject[featuredIds.size()];
                // The extra callback is called for every project before the main callback runs, on
                // both the network and the cached paths. That is why featuredSlots is already filled
                // when the list is assembled.
                getInstance().loadTemplateGroupsWith(list -> {
                    ArrayList<TemplateProject> projects = new ArrayList<>();
                    for (TemplateProject project : featuredSlots) {
                        if (project != null) {
                            projects.add(project);
                        }
                    }
                    featuredTemplates = projects;
                    // 最后 回调
                    callback.onResult(featuredTemplates);
                }, project -> {
                    // templateId is boxed for indexOf, which matches by value. With a duplicate id
                    // only its first index is ever filled, and the later duplicate slot stays null
                    // and is dropped. If the same id turns up in two groups, the project visited
                    // last overwrites the slot.
                    int index = featuredIds.indexOf(project.templateId);
                    if (index != -1) {
                        featuredSlots[index] = project;
                    }
                });
            };

            // Fallback path. When cached ids exist and nothing is stored yet, completion passes to
            // resultCallback, which calls callback after the groups load. The return skips the
            // direct call below.
            Action action = () -> {
                List<Integer> localList = readCachedEntity(dir, path, new TypeReference<List<Integer>>() {
                });
                if (featuredTemplates == null) {
                    if (localList != null) {
                        resultCallback.onResult(localList);
                        return;
                    }
                    featuredTemplates = new ArrayList<>();
                }
                callback.onResult(featuredTemplates);
            };
            if (isLocalOnly()) {
                ThreadUtil.runInBackground(action::execute);
                return;
            }
            String token = ApiStringHelper.decryptParam(path);
            ApiClient.getString(token, new ApiClient.ResponseCallback<String>() {
                @Override
                public void onError(ResponseBean responseBean) {
                    action.execute();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        // Ids are read before saveCache stores this response. This pass uses the
                        // previously saved list, and the newly saved one is read by a later load.
                        List<Integer> local = readCachedEntity(dir, path, new TypeReference<List<Integer>>() {
                        });
                        saveCache(dir, path, response);
                        if (featuredTemplates == null) {
                            if (local != null) {
                                resultCallback.onResult(local);
                                return;
                            }
                            featuredTemplates = new ArrayList<>();
                        }
                        callback.onResult(featuredTemplates);
                    } catch (Exception e) {
                        e.printStackTrace();
                        action.execute();
                    }
                }
            });
        } else {
            callback.onResult(featuredTemplates);
        }
    }

    /**
     * Saves the latest id list to the cache and clears featuredTemplates so the next
     * loadFeaturedTemplates rebuilds from it. The callback, which may be null, runs on every path,
     * including network errors and local-only builds.
     */
    public void refreshFeaturedTemplates(Action callback) {
        String dir = StorageDirs.getInstance().getJsonsDir();
        String path = "config/template_group_featured_gp.json";

        Action checkedAction = () -> {
            List<Integer> local = readCachedEntity(dir, path, new TypeReference<List<Integer>>() {
            });
            featuredTemplates = null;
            if (callback != null) {
                callback.execute();
            }
        };

        if (isLocalOnly()) {
            ThreadUtil.runInBackground(checkedAction::execute);
            return;
        }
        String token = ApiStringHelper.decryptParam(path);
        ApiClient.getString(token, new ApiClient.ResponseCallback<String>() {
            @Override
            public void onError(ResponseBean responseBean) {
                checkedAction.execute();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Read before saveCache, so featuredIds receives the list that was saved
                    // earlier, not this response.
                    featuredIds = readCachedEntity(dir, path, new TypeReference<List<Integer>>() {
                    });
                    saveCache(dir, path, response);
                    featuredTemplates = null;
                    if (callback != null) {
                        callback.execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    checkedAction.execute();
                }
            }
        });
    }

    /**
     * Forces a network reload of the template groups with the same version filter as
     * loadTemplateGroupsWith. It has no low-memory filter and no extra callback. On an error or an
     * IOException nothing is stored and the callback is not called.
     */
    public void refreshTemplateGroups(ResultCallback<List<TemplateGroup>> callback) {
        String dir = StorageDirs.getInstance().getImagesDir();
        String path = "templates/template_group_gp.json";
        ApiClient.getString(ApiStringHelper.decryptParam(path), new ApiClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    List<TemplateGroup> typedList = JsonUtils.readValue(response, new TypeReference<List<TemplateGroup>>() {});
                    for (int i = typedList.size() - 1; i >= 0; i--) {
                        TemplateGroup group = typedList.get(i);
                        for (int j = group.templates.size() - 1; j >= 0; j--) {
                            TemplateProject project = group.templates.get(j);
                            if (project != null) {
                                if (!project.isCanUseByVersion()) {
                                    group.templates.remove(j);
                                    continue;
                                }
                                // Example: with a config mockup version of 5, a project whose
                                // newVersion is 5 marks its group as having a new template. A
                                // newVersion of 0 never does, and while config is null no group is
                                // marked.
                                if (config != null && project.newVersion != 0 && project.newVersion == config.getMockupVersion()) {
                                    group.haveNewTemplate = true;
                                }
                                project.categoryName = group.name;
                                project.isAnimated = group.isAnimated;
                                project.updateDownloadState();
                                // 恢复项目收藏状态
                                DataManager.getInstance().restoreCollectState(project);
                            }
                        }
                        // A group with no templates is still kept when its logos list is non-null.
                        if (group.templates.size() == 0 && group.logos == null) {
                            typedList.remove(group);
                        }
                    }
                    saveCache(dir, path, response);
                    // 模板收藏去重
                    DataManager.getInstance().compactCollectedTemplates();
                    templateGroups = typedList;
                    callback.onResult(typedList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResponseBean responseBean) {
            }
        });
    }

    /**
     * Runs the same load without any per-project callback.
     */
    public void loadTemplateGroups(ResultCallback<List<TemplateGroup>> callback) {
        loadTemplateGroupsWith(callback, null);
    }

    /**
     * Loads or reuses the version-filtered template groups. extraCallback, when non-null, is
     * called once for each kept project before callback runs. On the network and fallback paths
     * this happens during filtering. On the cached path it walks the stored groups in reverse
     * order. Collect state is restored on every project before the collected list is compacted.
     */
    public void loadTemplateGroupsWith(ResultCallback<List<TemplateGroup>> callback,
                                       ResultCallback<TemplateProject> extraCallback) {
        if (templateGroups == null) {
            String dir = StorageDirs.getInstance().getImagesDir();
            String path = "templates/template_group_gp.json";
            Action checkedAction = () -> {
                List<TemplateGroup> localList = readCachedEntity(dir, path,
                        new TypeReference<List<TemplateGroup>>() {});
                if (localList == null) {
                    localList = new ArrayList<>();
                }
                for (int i = localList.size() - 1; i >= 0; i--) {
                    TemplateGroup group = localList.get(i);
                    for (int j = group.templates.size() - 1; j >= 0; j--) {
                        TemplateProject project = group.templates.get(j);
                        if (project != null) {
                            if (!project.isCanUseByVersion()) {
                                group.templates.remove(j);
                                continue;
                            }
                            if (config != null && project.newVersion != 0
                                    && project.newVersion == config.getMockupVersion()) {
                                group.haveNewTemplate = true;
                            }
                            project.categoryName = group.name;
                            project.isAnimated = group.isAnimated;
                            project.updateDownloadState();
                            if (extraCallback != null) {
                                extraCallback.onResult(project);
                            }
                            // 恢复项目收藏状态
                            DataManager.getInstance().restoreCollectState(project);
                        }
                    }
                    if (group.templates.size() == 0 && group.logos == null) {
                        localList.remove(group);
                    }
                }
                // Keeps groups that another call stored in the meantime. The extra callback has
                // still run for the projects in localList.
                if (templateGroups == null) {
                    templateGroups = localList;
                }
                // 模板收藏去重
                DataManager.getInstance().compactCollectedTemplates();
                callback.onResult(templateGroups);
            };
            if (isLocalOnly()) {
                ThreadUtil.runInBackground(checkedAction::execute);
                return;
            }
            String pathToken = ApiStringHelper.decryptParam(path);
            ApiClient.getString(pathToken, new ApiClient.ResponseCallback<String>() {
                @Override
                public void onError(ResponseBean responseBean) {
                    checkedAction.execute();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        List<TemplateGroup> typedList = JsonUtils.readValue(response, new TypeReference<List<TemplateGroup>>() {});
                        // The value from MemoryUtils.getTotalMemory() is divided by 1024 three
                        // times and compared with 3. Example: 2147483648 gives 2.0, so the device
                        // counts as low-memory and "3dtemplate" projects are dropped. This check
                        // runs only on this network path.
                        boolean lowMemoryDevice = MemoryUtils.getTotalMemory() / 1024f / 1024 / 1024 < 3;
                        for (int i = typedList.size() - 1; i >= 0; i--) {
                            TemplateGroup group = typedList.get(i);
                            for (int j = group.templates.size() - 1; j >= 0; j--) {
                                TemplateProject project = group.templates.get(j);
                                if (project != null) {
                                    if (!project.isCanUseByVersion()) {
                                        group.templates.remove(j);
                                        continue;
                                    }
                                    // 针对低内存设备去除3d模板
                                    if (lowMemoryDevice && "3dtemplate".equals(project.templateType)) {
                                        group.templates.remove(j);
                                        continue;
                                    }
                                    if (config != null && project.newVersion != 0
                                            && project.newVersion == config.getMockupVersion()) {
                                        group.haveNewTemplate = true;
                                    }
                                    project.categoryName = group.name;
                                    project.isAnimated = group.isAnimated;
                                    project.updateDownloadState();
                                    if (extraCallback != null) {
                                        extraCallback.onResult(project);
                                    }
                                    // 恢复项目收藏状态
                                    DataManager.getInstance().restoreCollectState(project);
                                }
                            }
                            if (group.templates.size() == 0 && group.logos == null) {
                                typedList.remove(group);
                            }
                        }
                        // Written after filtering finishes but before the field is assigned. The
                        // cache holds the full response, including any 3D templates dropped above.
                        saveCache(dir, path, response);
                        // 模板收藏去重
                        DataManager.getInstance().compactCollectedTemplates();
                        templateGroups = typedList;
                        callback.onResult(typedList);
                    } catch (IOException e) {
                        e.printStackTrace();
                        checkedAction.execute();
                    }
                }
            });
        }
        else {
            // No filtering is applied again here. Projects are reported in reverse group and
            // reverse template order, and null entries are skipped.
            if (extraCallback != null) {
                for (int i = templateGroups.size() - 1; i >= 0; i--) {
                    TemplateGroup group = templateGroups.get(i);
                    for (int j = group.templates.size() - 1; j >= 0; j--) {
                        TemplateProject project = group.templates.get(j);
                        if (project != null) {
                            extraCallback.onResult(project);
                        }
                    }
                }
            }
            callback.onResult(templateGroups);
        }
    }

    /**
     * Symbols get no version filter. Each one is tagged with its group's name, and groups left
     * empty are dropped. A network failure is logged with its result code before the fallback
     * runs.
     */
    public void loadSymbolGroups(ResultCallback<List<SymbolGroup>> callback) {
        if (symbolGroups == null) {
            String dir = StorageDirs.getInstance().getImagesDir();
            String path = "symbol/symbol_gp.json";
            Action checkedAction = () -> {
                List<SymbolGroup> localList = readCachedEntity(dir, path,
                        new TypeReference<List<SymbolGroup>>() {});
                if (localList == null) {
                    localList = new ArrayList<>();
                }
                for (int i = localList.size() - 1; i >= 0; i--) {
                    SymbolGroup group = localList.get(i);
                    for (int j = group.symbols.size() - 1; j >= 0; j--) {
                        Symbol symbol = group.symbols.get(j);
                        if (symbol != null) {
                            symbol.categoryName = group.name;
                        }
                    }
                    if (group.symbols.size() == 0) {
                        localList.remove(group);
                    }
                }
                if (symbolGroups == null) {
                    symbolGroups = localList;
                }
                callback.onResult(symbolGroups);
            };
            if (isLocalOnly()) {
                ThreadUtil.runInBackground(checkedAction::execute);
                return;
            }
            String pathToken = ApiStringHelper.decryptParam(path);
            ApiClient.getString(pathToken, new ApiClient.ResponseCallback<String>() {
                @Override
                public void onError(ResponseBean responseBean) {
                    LogUtil.log("ConfigManager", "onFailure: " + responseBean.getResultCode() + " " + responseBean.getData());
                    checkedAction.execute();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        List<SymbolGroup> typedList = JsonUtils.readValue(response, new TypeReference<List<SymbolGroup>>() {});
                        for (int i = typedList.size() - 1; i >= 0; i--) {
                            SymbolGroup group = typedList.get(i);
                            for (int j = group.symbols.size() - 1; j >= 0; j--) {
                                Symbol symbol = group.symbols.get(j);
                                if (symbol != null) {
                                    symbol.categoryName = group.name;
                                }
                            }
                            if (group.symbols.size() == 0) {
                                typedList.remove(group);
                            }
                        }
                        symbolGroups = typedList;
                        saveCache(dir, path, response);
                        callback.onResult(symbolGroups);
                    } catch (IOException e) {
                        e.printStackTrace();
                        checkedAction.execute();
                    }
                }
            });
        } else {
            callback.onResult(symbolGroups);
        }
    }

    /**
     * Maps t to a logo-group list: 0 feature, 1 logo, 2 cutout, 3 design, 4 selected design. Any
     * other value matches no case and the callback is never called.
     */
    public void loadLogoGroupsByType(int t, ResultCallback<List<LogoGroup>> callback) {
        switch (t) {
            case 0:
                loadFeatureGroups(callback);
                break;
            case 1:
                loadLogoGroups(callback);
                break;
            case 2:
                loadCutoutGroups(callback);
                break;
            case 3:
                loadDesignGroups(callback);
                break;
            case 4:
                loadSelectedDesignGroups(callback);
                break;
        }
    }

    /**
     * Memoized credits config. The fallback keeps a value that another call stored, and a network
     * success replaces it. The callback may receive null when no source can be read.
     */
    public void loadCreditsConfig(ResultCallback<CreditsConfig> callback) {
        if (creditsConfig == null) {
            String dir = StorageDirs.getInstance().getJsonsDir();
            String path = "config/credits_config.json";
            Action action = () -> {
                CreditsConfig localConfig = readCachedEntity(dir, path, new TypeReference<CreditsConfig>() {});
                if (creditsConfig == null) {
                    creditsConfig = localConfig;
                }
                callback.onResult(creditsConfig);
            };
            if (isLocalOnly()) {
                ThreadUtil.runInBackground(action::execute);
                return;
            }
            String token = ApiStringHelper.decryptParam(path);
            ApiClient.getString(token, new ApiClient.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        CreditsConfig remoteConfig = JsonUtils.readValue(response, new TypeReference<CreditsConfig>() {});
                        saveCache(dir, path, response);
                        creditsConfig = remoteConfig;
                        callback.onResult(remoteConfig);
                    } catch (Exception e) {
                        e.printStackTrace();
                        action.execute();
                    }
                }

                @Override
                public void onError(ResponseBean responseBean) {
                    action.execute();
                }
            });
        } else {
            callback.onResult(creditsConfig);
        }
    }

    /**
     * Returns the first symbol whose image string equals the argument, in group order. It reports
     * null when there is no match or no groups, and tolerates a null callback.
     */
    public void findSymbolByImage(String image, ResultCallback<Symbol> callback) {
        loadSymbolGroups(groups -> {
            if (groups != null) {
                for (SymbolGroup group : groups) {
                    for (Symbol symbol : group.symbols) {
                        if (symbol.image.equals(image)) {
                            if (callback != null) {
                                callback.onResult(symbol);
                            }
                            return;
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Runs synchronously over templateGroups without loading it. Call it only after a template
     * load has filled the field, because a null field makes the loop throw NullPointerException.
     */
    @Nullable
    public TemplateGroup findGroupByTemplateId(int templateId) {
        for (TemplateGroup templateGroup : templateGroups) {
            for (TemplateProject templateProject : templateGroup.templates) {
                if (templateProject.templateId == templateId) {
                    return templateGroup;
                }
            }
        }
        return null;
    }

    /**
     * Loads or reuses the version-filtered groups and reports the first project with a matching
     * id, or null.
     */
    public void findTemplateById(int templateId, ResultCallback<TemplateProject> callback) {
        loadTemplateGroups(templateGroups -> {
            for (TemplateGroup templateGroup : templateGroups) {
                for (TemplateProject templateProject : templateGroup.templates) {
                    if (templateProject.templateId == templateId) {
                        if (callback != null) {
                            callback.onResult(templateProject);
                        }
                        return;
                    }
                }
            }
            if (callback != null) {
                callback.onResult(null);
            }
        });
    }

    // 在所有模板中查找id
    public void findTemplateInAllGroups(int templateId, ResultCallback<TemplateProject> callback) {
        // loadAllTemplateGroups puts the custom-template group first. An id found there is
        // reported before any downloaded group is searched.
        loadAllTemplateGroups(templateGroups -> {
            for (TemplateGroup templateGroup : templateGroups) {
                for (TemplateProject templateProject : templateGroup.templates) {
                    if (templateProject.templateId == templateId) {
                        if (callback != null) {
                            callback.onResult(templateProject);
                        }
                        return;
                    }
                }
            }
            if (callback != null) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Searches the type 3 list. The callback runs only when a logo matches; with no match it is
     * never called.
     */
    public void findDesignLogoById(long id, ResultCallback<Logo> callback) {
        loadLogoGroupsByType(3, groups -> {
            for (LogoGroup group : groups) {
                for (Logo logo : group.logos) {
                    if (logo.id == id) {
                        callback.onResult(logo);
                        return;
                    }
                }
            }
        });
    }

    /** 搜索id为logoId的logo */
    public void findLogoById(long logoId, ResultCallback<Logo> callback) {
        // Searches the type 1 list. As in findDesignLogoById, the callback runs only when a logo
        // matches.
        loadLogoGroups(groups -> {
            for (LogoGroup group : groups) {
                for (Logo logo : group.logos) {
                    if (logo.id == logoId) {
                        callback.onResult(logo);
                        return;
                    }
                }
            }
        });
    }

    /**
     * The first call runs loadConfig on the calling thread, including its asset read. It returns
     * the asset copy, or null when no copy is available yet.
     */
    public Config getConfig() {
        if (config == null) {
            loadConfig();
        }
        return config;
    }

    /**
     * Reads the cached group synchronously, then requests a fresh copy. A successful parse
     * replaces the field and the cache. Errors keep the cached value and call nothing.
     */
    public void refreshAreaPriceInfoGroup() {
        String dir = StorageDirs.getInstance().getJsonsDir();
        areaPriceInfoGroup = readCachedEntity(dir, areaPriceInfoPath(), new TypeReference<AreaPriceInfoGroup>() {});
        String token = ApiStringHelper.encryptParam(areaPriceInfoPath());
        ApiClient.getString(token, new ApiClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    AreaPriceInfoGroup infoGroup = JsonUtils.readValue(response, new TypeReference<AreaPriceInfoGroup>() {});
                    areaPriceInfoGroup = infoGroup;
                    saveCache(dir, areaPriceInfoPath(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResponseBean responseBean) {
            }
        });

    }

    /**
     * Combines the custom templates with the downloaded template groups. The custom group comes
     * first, and a null custom group is left out.
     */
    public void loadAllTemplateGroups(ResultCallback<List<TemplateGroup>> callback) {
        // pending starts at 1 and checkFinished is called once, after the custom templates load.
        // That single decrement reaches 0 and builds the list.
        int[] pending = new int[] {1};
        List<TemplateGroup> res = new ArrayList<>();
        TemplateGroup[] groups = new TemplateGroup[1];
        Runnable checkFinished = () -> {
            pending[0]--;
            if (pending[0] != 0) {
                return;
            }
            List<TemplateGroup> all = new ArrayList<>();
            for (TemplateGroup group : groups) {
                if (group != null) {
                    all.add(group);
                }
            }
            all.addAll(res);
            if (callback != null) {
                callback.onResult(all);
            }
        };

        // The custom templates are requested only after the downloaded groups arrive, so the two
        // loads run one after the other.
        getInstance().loadTemplateGroups(list -> {
            res.addAll(list);
            DataManager.getInstance().loadCustomTemplates(templates -> {
                groups[0] = TemplateGroup.createCustomTemplate(templates);
                checkFinished.run();
            });
        });
    }

    /**
     * Market type 1 reads config/config_cn.json, 2 reads config/config_hw.json, and any other
     * value reads config/config.json.
     */
    private String configPath() {
        int marketType = ShareUtils.getMarketType();
        String path = "config/config.json";
        if (marketType == 1) {
            path = "config/config_cn.json";
        } else if (marketType == 2) {
            path = "config/config_hw.json";
        }
        return path;
    }

    /**
     * Called at the end of every loadConfig, so it also runs after a remote request has started.
     * The asset is read on the calling thread.
     */
    private void loadLocalConfig() {
        // Fall back to the bundled asset config
        if (config != null) {
            return;
        }

        Config localConfig = readEntity(configPath(), new TypeReference<Config>() {
        });
        // A remote answer that landed while the asset was read is kept.
        if (localConfig != null && config == null) {
            config = localConfig;
            applyRating(false);
        }
    }

    /**
     * Example: installed version code 70 against a config version code of 72 sets the rate-us rate
     * to the config's rating. Installed code 72 or higher sets it to 0. Callers must have set
     * config before calling.
     */
    private void applyRating(boolean write) {
        int versionCode = ShareUtils.getVersionCode();
        if (versionCode < config.getVersionCode()) {
            StatusManager.getInstance().setRateUsRate(config.getRating());
        } else {
            StatusManager.getInstance().setRateUsRate(0);
        }
    }

    /**
     * Reads only from the asset via loadEntity. A null result is stored as null, so the next call
     * reads the asset again.
     */
    public void loadCreditsVipFeatures(ResultCallback<List<VipFeature>> callback) {
        if (creditsVipFeatures == null) {
            loadEntity("config/credits_vip_features.json", new TypeReference<List<VipFeature>>() {}, list -> {
                creditsVipFeatures = list;
                callback.onResult(creditsVipFeatures);
            });
        } else {
            callback.onResult(creditsVipFeatures);
        }
    }

    /**
     * Same asset-only memoization as loadCreditsVipFeatures, reading config/vip_features.json. The
     * callback runs on the background thread on the first load.
     */
    public void loadVipFeatures(ResultCallback<List<VipFeature>> callback) {
        if (vipFeatures == null) {
            loadEntity("config/vip_features.json", new TypeReference<List<VipFeature>>() {}, list -> {
                vipFeatures = list;
                callback.onResult(vipFeatures);
            });
        } else {
            callback.onResult(vipFeatures);
        }
    }

    /**
     * Reads the eraser guides from the asset once, on a background thread; a null result makes the
     * next call retry.
     */
    public void loadEraserGuides(ResultCallback<List<EraserGuide>> callback) {
        if (eraserGuides == null) {
            loadEntity("guides/eraser_guide.json", new TypeReference<List<EraserGuide>>() {}, list -> {
                eraserGuides = list;
                callback.onResult(eraserGuides);
            });
        } else {
            callback.onResult(eraserGuides);
        }
    }

    /**
     * Same asset-only pattern for the mockup tips. Later calls are answered from the stored list
     * on the caller's thread.
     */
    public void loadMockupGuides(ResultCallback<List<TipInfo>> callback) {
        if (mockupGuides == null) {
            loadEntity("guides/mockup_guide.json", new TypeReference<List<TipInfo>>() {}, list -> {
                mockupGuides = list;
                callback.onResult(mockupGuides);
            });
        } else {
            callback.onResult(mockupGuides);
        }
    }

    /**
     * Same asset-only pattern for the splash guides read from guides/splash_guide.json.
     */
    public void loadSplashGuides(ResultCallback<List<SplashGuide>> callback) {
        if (splashGuides == null) {
            loadEntity("guides/splash_guide.json", new TypeReference<List<SplashGuide>>() {}, list -> {
                splashGuides = list;
                callback.onResult(splashGuides);
            });
        } else {
            callback.onResult(splashGuides);
        }
    }

    /**
     * Same asset-only pattern for the custom guides. The first result, even null, goes straight to
     * the callback.
     */
    public void loadCustomGuides(ResultCallback<List<GuideInfo>> callback) {
        if (customGuides == null) {
            loadEntity("guides/custom_guide.json", new TypeReference<List<GuideInfo>>() {}, list -> {
                customGuides = list;
                callback.onResult(customGuides);
            });
        } else {
            callback.onResult(customGuides);
        }
    }

}
