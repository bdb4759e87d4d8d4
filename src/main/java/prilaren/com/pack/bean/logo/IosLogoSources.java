/*
 * Models one logo template in the iOS format, with background settings and a list of elements that
 * each carry style values and a centre-based position. getIosLogoSources loads every such template
 * cached under the base directory's "ios" folder. The work runs on a background thread, and the
 * parsed list is handed to the callback from that thread.
 */
package prilaren.com.pack.bean.logo;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.utils.ThreadUtil;

/**
 * @apiNote ios端logo元素数据
 */
public class IosLogoSources {
    private final static String TAG = "IosLogoSources";

    public int templateId;
    public boolean isNewTemplate;
    public String bgColorStr;
    public String bgImageName;
    public List<Element> elements;

    public static class Element {
        public int elementId;
        public String resourceType;
        public String placeHolder;
        public String materialName;
        public String colorStr;
        public String strokeColorStr;
        public String shadowColorStr;
        public float strokeWidth;
        //文字阴影
        public float textShadowAngle;
        public String textShadowColor;

        /**
         * Defaults to fully opaque when the JSON omits it.
         */
        public float elementOpacity = 1.0f;
        // 弧度
        public float curveRadian;
        public String fontName;
        public String imageName;
        public float rotateAngle;

        public Constraints constraints;
        // 字间距
        public float wordSpacing;
        public int lineSpacing;
        public String textAlignment;
    }

    /**
     * Centre point plus width and height of one element.
     */
    public static class Constraints {
        public float centerX;
        public float centerY;
        public float width;
        public float height;
    }

    public static String getInDirPath() {
        // StorageDirs' base directory plus "/ios/"; getIosLogoSources reads every file it finds
        // here.
        return StorageDirs.getInstance().getBaseDir() + "/ios/";
    }

    public static void getIosLogoSources(ResultCallback<List<IosLogoSources>> callback) {
        // Work happens off the calling thread, so the callback runs on the background thread
        // rather than on the caller's.
        ThreadUtil.runInBackground(() -> {
            try {
                final String inDirPath = getInDirPath();
                File file = new File(inDirPath);
                // A missing folder is not treated as an error; the callback just receives an empty
                // list.
                if (!file.exists()) {
                    Log.e(TAG, "getIosLogoSources: 无该文件夹");
                    callback.onResult(new ArrayList<>());
                    return;
                }
                List<IosLogoSources> result = new ArrayList<>();
                // Each file in the folder is parsed by its name as one IosLogoSources, and the
                // list follows the order in which File.listFiles returns entries.
                for (File itemFile : file.listFiles()) {
                    IosLogoSources sources = ConfigManager.readCachedEntity(inDirPath, itemFile.getName(), new TypeReference<IosLogoSources>() {
                    });
                    result.add(sources);
                }
                callback.onResult(result);
            } catch (Throwable throwable) {
                Log.e(TAG, "getIosLogoSources: " + throwable.getMessage());
                throwable.printStackTrace();
                callback.onResult(new ArrayList<>());
            }
        });
    }

}
