/*
 * Reads model files from the asset pack through EncryptShaderUtil and hands their bytes to
 * NativeHelper.matchBytes. The first two files go together with 1, and a third file goes with a
 * one-byte array and 2. The static loaded flag skips this work on later calls. The two
 * FaceNativeBridge.initNative calls still run on every call.
 */
package prilaren.com.pack.image;

import com.prilaren.utils.EncryptShaderUtil;

import prilaren.com.pack.helper.NativeHelper;
import prilaren.com.pack.utils.AssetPackUtil;

public class FaceModelLoader {

    private static boolean loaded;

    public static void loadModels() {
        if (!loaded) {
            // Set before loading, so a load that throws is not retried on later calls.
            loaded = true;
            {
                String p0 = AssetPackUtil.getAssetPackPath("asset_face_detector_model", "model/3ebcc9a.dat");
                String p1 = AssetPackUtil.getAssetPackPath("asset_face_detector_model", "model/198ed3eab.dat");
                byte[] s0 = EncryptShaderUtil.instance.getBinFromFullPath(p0);
                byte[] s1 = EncryptShaderUtil.instance.getBinFromFullPath(p1);

                NativeHelper.matchBytes(s0, s1, 1);
            }
            {
                String projectBinPath = AssetPackUtil.getAssetPackPath("asset_face_detector_model", "model/44b637a72aeedb1d.dat");
                byte[] bytes = EncryptShaderUtil.instance.getBinFromFullPath(projectBinPath);
                NativeHelper.matchBytes(bytes, new byte[1], 2);
            }
        }

        FaceNativeBridge.initNative(0);
        FaceNativeBridge.initNative(1);
    }

}
