/*
 * Static helpers for local files and app resources: copying, creating with parent folders,
 * deleting, testing whether a file path, asset or raw resource can be opened, and reading an asset
 * as text. Copying prepares its target through createFile, path-based deletion goes through
 * deleteFile, and the asset and resource checks use the shared AppContext.context. Most failures
 * come back as false or an empty string plus a log entry. The exceptions are an IOException from
 * createFile and an unknown source code passed to isFileExists.
 */
package com.prilaren.vavcomposition.utils.file;

import android.text.TextUtils;
import android.util.Log;

import app.view.AppContext;

import com.prilaren.utils.EncryptShaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static boolean copyFile(String srcPath, String destPath) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            File srcFile = new File(srcPath);
            // The destination and any missing parent folders are created before the source is
            // checked, so a missing source still leaves an empty destination file behind.
            File destFile = createFile(destPath);

            if (srcFile.exists() && destFile.exists()) {
                inputStream = new FileInputStream(srcPath);
                // FileOutputStream truncates the destination created above. The 8192-byte buffer
                // then copies the source in chunks until read returns -1.
                outputStream = new FileOutputStream(destPath);
                byte[] buffer = new byte[8192];
                int read = -1;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                return true;
            } else {
                return false;
            }

        } catch (IOException e) {
            Log.e("FileUtils", "copyFile: ", e);
            return false;

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static File createFile(String outPath) throws IOException {
        //create out file
        File outFile = new File(outPath);
        // The returned File is the same whether or not the folders or the file were newly made. An
        // IOException from createNewFile propagates to the caller.
        if (outFile.getParent() != null && !new File(outFile.getParent()).exists()) {
            new File(outFile.getParent()).mkdirs();
        }
        if (!outFile.exists()) {
            outFile.createNewFile();
        }
        return outFile;
    }


    public static boolean deleteFile(File file) {
        // A null file counts as already deleted and returns true, whereas deleteFileByPath returns
        // false for a null or empty path.
        if (file != null) {
            return file.delete();
        } else {
            return true;
        }
    }

    public static boolean deleteFileByPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            return deleteFile(new File(path));
        }
        return false;
    }

    /**
     * from: 0 file path, 1 asset path, 2 raw resource id
     */
    public static boolean isFileExists(String resPath, int from) {
        if (TextUtils.isEmpty(resPath)) {
            return false;
        }
        if (from == 0) {
            return new File(resPath).exists();
        } else if (from == 1) {
            try {
                // Opening the asset is the existence test: AssetManager.open throws when the path
                // is missing, which lands in the catch and returns false.
                InputStream is = AppContext.context.getAssets().open(resPath);
                if (is != null) {
                    is.close();
                }
                return true;
            } catch (Exception e) {
                Log.e("FileUtils", "isFileExists: ", e);
                return false;
            }
        } else if (from == 2) {
            try {
                // For source 2 the path string must hold the numeric resource id. A non-number
                // throws NumberFormatException, which is caught like a missing resource and
                // returns false.
                InputStream stream = AppContext.context.getResources().openRawResource(Integer.parseInt(resPath));
                if (stream != null) {
                    stream.close();
                }
                return true;
            } catch (Exception e) {
                Log.e("FileUtils", "isFileExists: ", e);
                return false;
            }
        } else {
            // Any source code other than 0, 1 or 2 throws instead of returning false.
            throw new RuntimeException("???" + from);
        }
    }

    /**
     * 获取asset的字符
     */
    public static String getStringFromAsset(String path) {
        String res = "";
        try {
            // The bytes come from EncryptShaderUtil and are decoded with the platform default
            // charset. Any failure is logged and the empty string is returned.
            byte[] content = EncryptShaderUtil.instance.getBinFromAsset(path);
            res = new String(content);
        } catch (Exception e) {
            Log.e("===", "getStringFromAsset: ", e);
        }
        return res;
    }
}
