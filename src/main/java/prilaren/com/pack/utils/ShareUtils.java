/*
 * Static helpers that hand images and videos to specific installed apps through intents, check
 * whether a package is present, open store and profile pages, and pick localized category names. A
 * static initializer captures the application context and computes languageType from the default
 * locale when the class loads; getLocalizedName reads that value, so a later locale change only
 * takes effect after initLanguageType runs again. Image sharing writes the bitmap to a temp file,
 * turns it into a content or file URI and sends it to one package; any launch failure comes out as
 * a NullPointerException, which the per-app wrappers turn into an install prompt. Video sharing
 * instead queries the activities that accept a send intent and targets a matching package and
 * class.
 */
package prilaren.com.pack.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;
import com.mockupfor.everything.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.data.StorageDirs;

public class ShareUtils {
    private static Context appContext;
    /**
     * initLanguageType also sets 3 to 7 (Japanese, Malay, Spanish, Russian, Indonesian); every
     * other locale gives 0.
     */
    private static int languageType;    //0-英文，1-简体中文，2-繁体中文

    static {
        Context context = App.appContext;
        appContext = context;
        initLanguageType();
    }

    public static boolean isInstagramInstalled(Context context) {
        return isAppInstalled(context, "com.instagram.android");
    }

    public static boolean isWhatsappInstalled(Context context) {
        return isAppInstalled(context, "com.whatsapp");
    }

    public static boolean isFacebookInstalled(Context context) {
        return isAppInstalled(context, "com.facebook.katana");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Throws NameNotFoundException when the package is absent; the flag also counts
            // packages uninstalled with their data kept.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public static boolean openInstagramProfile(Activity activity) {
        Uri uri = Uri.parse("https://www.instagram.com/example_profile/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to one package makes startActivity throw when that app is
        // missing, which the catch turns into a download prompt and a false result.
        intent.setPackage("com.instagram.android");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showRes(R.string.please_download_instagram);
            return false;
        }
        return true;
    }


    public static int getLanguageType() {
        return languageType;
    }

    public static String getLocalizedName(LocalizedCategory localizedCategory, String defaultName) {
        if (localizedCategory == null) {
            return defaultName;
        }

        // Starts from the English name, or defaultName when that is null, so every case below
        // falls back to it when its own field is null.
        String localizedName = localizedCategory.en != null ? localizedCategory.en : defaultName;
        switch (getLanguageType()) {
            case 1:
                // Simplified Chinese prefers zh over zhHans; with zh null and zhHans set, zhHans
                // is returned.
                localizedName = localizedCategory.zh != null ? localizedCategory.zh : (localizedCategory.zhHans != null ? localizedCategory.zhHans : localizedName);
                break;
            case 2:
                // Traditional Chinese tries zhHant, then zh, then zhHans, before the English
                // fallback.
                localizedName = localizedCategory.zhHant != null ? localizedCategory.zhHant : (localizedCategory.zh != null ? localizedCategory.zh : (localizedCategory.zhHans != null ? localizedCategory.zhHans : localizedName));
                break;
            case 3:
                localizedName = localizedCategory.ja != null ? localizedCategory.ja : localizedName;
                break;
            case 4:
                localizedName = localizedCategory.ms != null ? localizedCategory.ms : localizedName;
                break;
            case 5:
                localizedName = localizedCategory.es != null ? localizedCategory.es : localizedName;
                break;
            case 6:
                localizedName = localizedCategory.ru != null ? localizedCategory.ru : localizedName;
                break;
            case 7:
                localizedName = localizedCategory.in != null ? localizedCategory.in : localizedName;
                break;

        }
        return localizedName;
    }

    public static int getVersionCode() {
        // Stays 0 when the package manager cannot find this app's own package.
        int versionCode = 0;
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo pInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void initLanguageType() {
        languageType = 0;
        // toLanguageTag gives hyphenated tags such as "zh-Hant-TW", and the first matching branch
        // wins: "zh-Hant-TW" gives 2 at the first test, while "zh-HK" misses the simplified forms
        // and reaches the generic zh branch, also giving 2.
        String lang = Locale.getDefault().toLanguageTag();
        if (lang.contains("zh-Hant") || lang.contains("zh_Hant") || lang.equals("zh-TW")) {    //繁体
            languageType = 2;
        } else if (lang.equals("zh") || lang.equals("zh-CN") || lang.equals("zh-rCN") || lang.contains("zh-Hans") || lang.contains("zh_Hans")) {    //简体中文
            languageType = 1;
        } else if (lang.contains("zh")) {  //繁体
            languageType = 2;
        } else if (lang.contains("ja")) {
            languageType = 3;  //日语
        } else if (lang.contains("ms")) {   //马来文
            languageType = 4;
        } else if (lang.startsWith("es")) {
            languageType = 5;
        } else if (lang.startsWith("ru")) {
            languageType = 6;
        } else if (lang.equals("id-ID") || lang.startsWith("in") || lang.startsWith("id")) {
            languageType = 7;   //印尼语
        } else {
            languageType = 0;
        }
    }

    public static boolean openInGooglePlay(Context context, String packageName) {
        // The market scheme needs an installed store app; when none handles it,
        // ActivityNotFoundException sends control to the web page fallback.
        String url = "market://details?id=" + packageName;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                String browseurl;
                // getMarketType returns 0, so the first web URL is the one used.
                if (getMarketType() == 0) {
                    browseurl = "https://play.google.com/store/apps/details?id=" + packageName;
                } else {
                    browseurl = "https://android.myapp.com/myapp/detail.htm?apkName=" + packageName;
                }
                Uri webUri = Uri.parse(browseurl);
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webIntent);
            } catch (Exception es) {
                LogUtil.error("AppUtil", "moveToGooglePlay: ", es);
                // False only when the browser fallback also fails; success at either step returns
                // true.
                return false;
            }
        }
        return true;
    }


    /*
    *   分享图片到其他App
    *   packageName  包名
    * */
    public static void shareImage(Activity activity, Bitmap bitmap, String format, String packageName) throws NullPointerException {
        // The name is the current time in milliseconds plus format, so format must carry its own
        // dot (".png" gives "<millis>.png"), and the temp dir string must end with a separator.
        String filePath = StorageDirs.getInstance().getTempDir() + System.currentTimeMillis() + format;
        BitmapUtil.saveToPath(bitmap, filePath);

        File file = new File(filePath);
        // When saving produced no file, the method returns without sending anything or throwing.
        if (!file.exists()) {
            return;
        }

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        sendImageToPackage(activity, packageName, uri);
    }

    public static void sendImageToPackage(Activity activity, String packageName, Uri uri) throws NullPointerException {
        try {
            Intent intent = new Intent();
            intent.setPackage(packageName);    //指定创建Intent类的发送目的应用程序的包名
            intent.setDataAndType(uri, "image/*");
            // Lets the receiving activity read the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);    // 添加Uri数据流到Intent
            activity.startActivity(intent);    // 启动Activity
        } catch (Exception e) {
            // Every failure, including ActivityNotFoundException when the target is not installed,
            // is rethrown as NullPointerException, which the wrappers below catch to show an
            // install prompt.
            throw new NullPointerException();
        }
    }

    public static void shareImageToFacebook(Activity activity, Bitmap bitmap, String format) {
        try {
            // The NullPointerException branch shows the install prompt; any other exception is
            // only logged.
            shareImage(activity, bitmap, format, "com.facebook.katana");
        } catch (NullPointerException ne) {
            ToastUtil.showRes(R.string.please_download_facebook);
        } catch (Exception e) {
            LogUtil.error("AppUtil", "shareImageFacebook: ", e);
        }
    }

    public static void shareImageToInstagram(Activity activity, Bitmap bitmap, String format) {
        try {
            shareImage(activity, bitmap, format, "com.instagram.android");
        } catch (NullPointerException ne) {
            ToastUtil.showRes(R.string.please_download_instagram);
        } catch (Exception e) {
            LogUtil.error("AppUtil", "shareImageIns: ", e);
        }
    }

    public static void shareImageToWhatsapp(Activity activity, Bitmap bitmap, String format) {
        try {
            shareImage(activity, bitmap, format, "com.whatsapp");
        } catch (NullPointerException ne) {
            ToastUtil.showRes(R.string.please_download_whatsapp);
        } catch (Exception e) {
            LogUtil.error("AppUtil", "shareImageWhatsapp: ", e);
        }
    }


    public static boolean shareVideo(Activity activity, String packageName, String className, String appName, String videoPath) {
        return shareVideoToPackage(activity, packageName, className, appName, videoPath, true);
    }

    public static boolean shareVideoToPackage(Activity activity, String packageName, String className, String appName, String videoPath, boolean showToast) {
        boolean isShareSuccess = false;
        if (TextUtils.isEmpty(videoPath) || (!FileUtil.isContentUri(videoPath) && !new File(videoPath).exists())) {
            return isShareSuccess;
        }

        // Content strings are parsed as-is; plain paths are converted by FileUtils.getFileUri.
        Uri uri = FileUtil.isContentUri(videoPath) ? Uri.parse(videoPath) : FileUtils.getFileUri(activity, new File(videoPath));

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.app_name));

        PackageManager pm = activity.getPackageManager();
        // Lists every activity that accepts a send intent with a video type.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {    // 遍历所有支持发送视频的应用找到需要的应用
                // Both tests are substring matches, so the first resolved activity whose package
                // contains packageName and whose class name contains className is chosen.
                if (info.activityInfo.packageName.contains(packageName) && info.activityInfo.name.contains(className)) {
                    isShareSuccess = true;
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setPackage(info.activityInfo.packageName);
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // An explicit class sends the intent straight to that activity without a
                    // chooser.
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    break;
                }
            }
        }

        if (isShareSuccess) {
            activity.startActivity(intent);
        } else if (showToast) {
            // Shown when no activity matched, for example when the app is not installed or its
            // share activity has another class name.
            ToastUtil.showText(activity.getString(R.string.installed_app_first));
        }
        return isShareSuccess;
    }

    public static void shareVideoToFacebook(Activity activity, String videoPath) {
        shareVideo(activity, "com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", "Facebook", videoPath);
    }

    public static void shareVideoToInstagram(Activity activity, String videoPath) {
        shareVideo(activity, "com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity", "Instagram", videoPath);
    }

    public static void shareVideoToWhatsapp(Activity activity, String videoPath) {
        shareVideo(activity, "com.whatsapp", "com.whatsapp.ContactPicker", "Whatsapp", videoPath);
    }

    /* 应用市场类型，0 为 Google Play */
    public static int getMarketType() {
        // A non-zero value would make openInGooglePlay use the alternative store web URL.
        return 0;
    }
}
