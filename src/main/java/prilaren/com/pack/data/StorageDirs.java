/*
 * Singleton that resolves the app's working directories and copies files into content URIs.
 * initDirs picks a base directory, then derives the works, temp, project, design, images, videos
 * and jsons paths from it. Each getter runs initDirs when its field is still empty and then
 * creates the directory on disk before returning it. The static helpers copy a local file to a Uri
 * through file descriptors and create a MediaStore video entry whose Uri can serve as the copy
 * target.
 */
package prilaren.com.pack.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.prilaren.utils.FileUtils;
import com.mockupfor.everything.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import prilaren.com.pack.App;
import prilaren.com.pack.utils.ToastUtil;

public class StorageDirs {
    private static StorageDirs instance;
    private String projectDir,designDir,imagesDir, videosDir,jsonsDir,tempDir,worksDir,baseDir;
    private StorageDirs(){

    }
    /**
     * Any empty path rebuilds every directory field at once, not just the one asked for.
     */
    private void ensureDirsIfEmpty(String dir){
        if (TextUtils.isEmpty(dir)){
            initDirs();
        }
    }

    public static boolean copyFileToUriQuietly(Context context, String path, Uri toUri) {
        try {
            return copyFileToUri(context, path, toUri, false);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when both descriptors open and the whole file is copied; a null descriptor
     * yields false without an exception. With throwVisible false every failure is logged and
     * reported as false; with true the exception is rethrown after the finally block has closed
     * whatever was opened.
     */
    public static boolean copyFileToUri(Context context, String path, Uri toUri, boolean throwVisible) throws Exception{
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ParcelFileDescriptor pfdIn = null;
        ParcelFileDescriptor pfdOut = null;
        boolean success = false;
        try{
            pfdIn = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            if (pfdIn != null){
                pfdOut = context.getContentResolver().openFileDescriptor(toUri, "w");
                if (pfdOut != null){
                    fis = new FileInputStream( pfdIn.getFileDescriptor());
                    fos = new FileOutputStream(pfdOut.getFileDescriptor());
                    // Copies in 1 KB chunks until read returns -1; an empty source file still
                    // counts as success.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = fis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    success = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if (throwVisible){
                throw  e;
            }
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(pfdIn != null){
                try {
                    pfdIn.close();
                }catch (Exception e){
                    e.getStackTrace();
                }
            }
            if(pfdOut != null){
                try {
                    pfdOut.close();
                }catch (Exception e){
                    e.getStackTrace();
                }
            }
        }
        return success;
    }

    @RequiresApi(api = 29)
    public static Uri insertVideoToGallery(Context context,String displayName,long duration){
        ContentValues values = new ContentValues();
        // The entry is placed under DCIM/mockup in shared storage, the same folder
        // getSdcardMockupDir builds on external storage.
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/mockup");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION,duration);
        // The returned Uri can be null if the provider cannot create the row.
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static StorageDirs getInstance(){
        if(instance ==null){
            synchronized (StorageDirs.class){
                if(instance ==null){
                    instance =new StorageDirs();
                }
            }
        }
        return instance;
    }
    public void deleteTempDir(){
        // Does not call initDirs, so nothing is deleted when no directory has been resolved yet.
        if (tempDir != null && !tempDir.equals("")){
            FileUtils.deleteFile(tempDir);
        }
    }
    public String getBaseDir() {
        if (baseDir == null || baseDir.equals("")){
            initDirs();
        }
        return baseDir;
    }
    public File getCacheFile(String subpath) {
        File file;
        // With storage mounted, the file sits in the external cache dir, joined with "/";
        // otherwise it falls back to tempDir, which already ends with "/".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(App.appContext.getExternalCacheDir()+"/"+subpath);
        } else {
            file = new File(getTempDir()+subpath);
        }
        return file;
    }
    @Nullable
    public String getSdcardMockupDir(){
        String path = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/mockup/";
            ensureDir(path);
        }else {
            // When storage is not mounted, a toast is shown and null is returned.
            ToastUtil.showText(App.appContext.getResources().getString(R.string.sdcard_not_exist));
        }
        return path;
    }

    public String getTempDir() {
        ensureDirsIfEmpty(tempDir);
        ensureDir(tempDir);
        return tempDir;
    }

    public String getWorksDir() {
        ensureDirsIfEmpty(worksDir);
        ensureDir(worksDir);
        return worksDir;
    }

    public String getDesignDir(){
        ensureDirsIfEmpty(designDir);
        ensureDir(designDir);
        return designDir;
    }
    public String getImagesDir() {
        ensureDirsIfEmpty(imagesDir);
        ensureDir(imagesDir);
        return imagesDir;
    }

    public String getJsonsDir() {
        ensureDirsIfEmpty(jsonsDir);
        ensureDir(jsonsDir);
        return jsonsDir;
    }

    public String getProjectDir() {
        ensureDirsIfEmpty(projectDir);
        ensureDir(projectDir);
        return projectDir;
    }

    public String getVideosDir() {
        ensureDirsIfEmpty(videosDir);
        ensureDir(videosDir);
        return videosDir;
    }

    /**
     * Synchronized so two threads cannot run the path rebuild at the same time.
     */
    public synchronized void initDirs() {
        File extFilesDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? App.appContext.getExternalFilesDir("") : null;
        // getExternalFilesDir can return null even when storage is mounted, so that case also
        // falls back to the internal files dir.
        if(extFilesDir != null) {
            baseDir = extFilesDir.getAbsolutePath();
        }else{
            baseDir =App.appContext.getFilesDir().getAbsolutePath();
        }

        String worksPath = baseDir +"/works/";
        // An existing visible works folder is kept; otherwise the hidden .works folder is used,
        // e.g. base B gives B/.works/ and project dir B/.works/project/.
        if(new File(worksPath).exists()){
            worksDir = worksPath;
        }else {
            worksDir = baseDir +"/.works/";
        }
        tempDir =baseDir +"/temp/";

        projectDir =worksDir +"project/";
        designDir = worksDir + "design/";

        imagesDir =worksDir +"images/";
        String musicsDir = worksDir +"musics/";
        videosDir =worksDir +"videos/";
        jsonsDir = worksDir + "jsons/";
    }

    public boolean ensureDir(String path) {
        File file= new File(path);
        try {
            // Returns true when the path already exists or mkdirs created it, and false on failure
            // or exception.
            return file.exists() || file.mkdirs();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

}
