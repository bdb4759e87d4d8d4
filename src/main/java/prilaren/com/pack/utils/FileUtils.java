/*
 * Turns content and file URIs into local File objects or paths, copying content that cannot be
 * read in place into the app cache directory. getFileFromUri dispatches on scheme;
 * resolveContentUri asks the provider for a path and display name and, when needed, falls back to
 * copyUriToPath, which opens the URI stream and writes it with writeStreamToFile. Failures are
 * printed and show up as null results, except in writeStreamToFile, which throws.
 */
package prilaren.com.pack.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * 将输入流写入目标文件（不关闭输入流）
     */
    @WorkerThread
    private static File writeStreamToFile(InputStream is, File targetFile) throws IOException {
        // A null stream returns the target untouched, without creating the file.
        if (is == null) {
            return targetFile;
        }
        byte[] buffer = new byte[8192];
        // Any existing file is replaced, and missing parent directories are created first.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        targetFile.getParentFile().mkdirs();
        targetFile.createNewFile();
        OutputStream os = new FileOutputStream(targetFile);
        int len;
        try {
            // Copies in 8 KB chunks until end of stream; only the output stream is closed, and
            // read or write errors reach the caller after that close.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return targetFile;
    }

    /**
     * 处理 content uri
     */
    @WorkerThread
    private static File resolveContentUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        File result = null;
        try {
            String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                String path = null;
                String name = null;
                // On an empty cursor, or if either column is missing, getString throws; the catch
                // leaves path and name null, and the cursor is still closed.
                cursor.moveToFirst();
                try {
                    path = cursor.getString(cursor.getColumnIndex(projection[0]));
                    name = cursor.getString(cursor.getColumnIndex(projection[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(path)) {
                    result = new File(path);
                }

                if (TextUtils.isEmpty(name) && result != null) {
                    name = result.getName();
                }

                // A copy is made when the DATA path is empty, points to no existing file, or
                // points to an empty one.
                if (result == null || !result.exists() || result.length() <= 0 || TextUtils.isEmpty(path)) {
                    // 无法直接读取文件时，把内容复制到缓存目录
                    if (name != null) {
                        // Only the last path segment is kept, so a display name a/b.jpg is written
                        // as b.jpg in the cache directory; an earlier cache file with that name is
                        // overwritten.
                        name = new File(name).getName();
                    }
                    if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
                        name = "temp";
                    }
                    path = copyUriToPath(context, uri, context.getCacheDir().getAbsolutePath() + "/" + name);
                }

                // If the copy fails, path is null and result keeps the File built from the DATA
                // column, which may itself be null.
                if (!TextUtils.isEmpty(path)) {
                    result = new File(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从uri获取file对象
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return null;
        }

        File result = null;
        // The null check above is needed because switching on a null String throws; schemes other
        // than content and file return null.
        switch (uri.getScheme()) {
            case ContentResolver.SCHEME_CONTENT:
                result = resolveContentUri(context, uri);
                break;
            case ContentResolver.SCHEME_FILE:
                result = new File(uri.getPath());
                break;
        }
        return result;
    }

    /**
     * Copies the uri contents to the parameter file.
     */
    @WorkerThread
    public static String copyUriToFile(Context context, Uri uri, File targetFile) {
        String path = null;
        // URIs without an authority return null and leave the target alone. If copying fails
        // partway, the target may already hold partial data.
        if (uri.getAuthority() != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                writeStreamToFile(is, targetFile);
                path = targetFile.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return path;
    }

    @WorkerThread
    public static String copyUriToPath(Context context, Uri uri, String targetPath) {
        return copyUriToFile(context, uri, new File(targetPath));
    }

    /**
     * 将uri转为绝对路径
     */
    public static String getAbsolutePathFromUri(Context context, Uri uri) {
        File file = getFileFromUri(context, uri);
        return file != null ? file.getAbsolutePath() : null;
    }

    public static boolean isLocalPath(String path) {
        // Any path starting with http, https included, counts as remote; everything else, even an
        // empty string, counts as local.
        return !path.startsWith("http");
    }

    public static boolean isLocalUri(String uriStr) {
        return !TextUtils.isEmpty(uriStr) && (uriStr.startsWith("content:") || uriStr.startsWith("file:"));
    }

    public static void openUri(Context context, String uriStr) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
