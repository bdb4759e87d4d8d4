package com.prilaren.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File and directory helpers working on paths: copy, delete, create, read and write text, zip and
 * unzip.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Copies one file, creating the target's parent directories. Returns false on any failure.
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        try (InputStream in = new FileInputStream(srcPath)) {
            createParentDirs(dstPath);
            try (OutputStream out = new FileOutputStream(dstPath)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + srcPath + " -> " + dstPath, e);
            return false;
        }
    }

    /**
     * Copies a directory with everything under it into dstPath (created if missing). A plain file
     * is copied as a file.
     */
    public static boolean copyDir(String srcPath, String dstPath) {
        File src = new File(srcPath);
        if (!src.isDirectory()) {
            return copyFile(srcPath, dstPath);
        }
        File dst = new File(dstPath);
        if (!dst.isDirectory() && !dst.mkdirs()) {
            return false;
        }
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            if (!copyDir(child.getPath(), new File(dst, child.getName()).getPath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes a file, or a directory with everything under it. Returns true when nothing is left
     * at the path.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Creates the file and its parent directories if they are missing, and returns it.
     */
    public static File createFile(File file) throws IOException {
        createParentDirs(file);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    public static File createFile(String path) throws IOException {
        return createFile(new File(path));
    }

    public static void createParentDirs(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create directory " + parent);
        }
    }

    public static void createParentDirs(String path) throws IOException {
        createParentDirs(new File(path));
    }

    public static boolean mkdirs(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The last path segment: "/a/b/c.png" gives "c.png".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The extension without its dot, or "" when the name has none: "/a/b/c.png" gives "png".
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The name without its extension: "c.png" gives "c".
     */
    public static String getNameWithoutExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The id a media file is stored under: its name without extension. "/a/b/c.png" gives "c", a
     * content URI ".../media/123" gives "123".
     */
    public static String getFileId(String path) {
        return getNameWithoutExtension(getFileName(path));
    }

    /**
     * A content URI for the file through the app's FileProvider ("packageName.fileprovider").
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * The file's text as UTF-8, or null when it cannot be read.
     */
    public static String readString(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readString(in);
        } catch (IOException e) {
            Log.e(TAG, "readString: " + path, e);
            return null;
        }
    }

    /**
     * The rest of the stream as UTF-8 text, or null when it cannot be read. The stream is left
     * open.
     */
    public static String readString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readString: ", e);
            return null;
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file and creating its parent directories. Returns
     * false on failure.
     */
    public static boolean writeString(String content, String path) {
        try (OutputStream out = new FileOutputStream(createFile(path))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeString: " + path, e);
            return false;
        }
    }

    /**
     * Packs a file or a directory (under its own name) into a new zip at zipPath.
     */
    public static boolean zip(String srcPath, String zipPath) {
        return zip(new String[]{srcPath}, zipPath);
    }

    /**
     * Packs each file or directory, under its own name, into a new zip at zipPath.
     */
    public static boolean zip(String[] srcPaths, String zipPath) {
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(createFile(zipPath))))) {
            for (String srcPath : srcPaths) {
                File src = new File(srcPath);
                addToZip(out, src, src.getName());
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "zip: " + zipPath, e);
            return false;
        }
    }

    private static void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /**
     * Unpacks the zip into destDir. Returns false on any failure.
     */
    public static boolean unzip(String zipPath, String destDir) {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                String destCanonical = new File(destDir).getCanonicalPath();
                String targetCanonical = target.getCanonicalPath();
                if (!targetCanonical.equals(destCanonical)
                        && !targetCanonical.startsWith(destCanonical + File.separator)) {
                    throw new IOException("entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create directory " + target);
                    }
                } else {
                    try (OutputStream out = new FileOutputStream(createFile(target))) {
                        copy(in, out);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "unzip: " + zipPath, e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
