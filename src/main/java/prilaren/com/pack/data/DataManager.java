/*
 * Singleton that caches the app's projects, designs, custom templates, collected templates,
 * recently used media and device images, each loaded lazily from JSON files or from MediaStore.
 * Each load method checks its cache field and passes the cached list straight to the callback.
 * When the field is null, it first reads the file inside a task given to
 * ThreadUtil.runInBackground, so the callback can run later on that task. The add, delete and
 * update methods first go through the matching load method, so they always act on the loaded list,
 * then queue a save method that rewrites the JSON index. Project and design data live in per-id
 * packages, and loading drops any id whose info file is gone.
 */
package prilaren.com.pack.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.prilaren.utils.JsonUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.CustomProject;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.RangeLongBean;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.bean.file.FileKind;
import prilaren.com.pack.bean.file.GalleryFileItem;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.callback.Action;
import prilaren.com.pack.enums.FileItemType;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.ThreadUtil;

/**
 * DataManager的作用：
 * 1、作为数据访问的统一接口
 * 2、数据包结构的统一接口
 * 3、数据状态的缓存
 */
public class DataManager {

    private static final String TAG = "DataManager";

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static DataManager instance;
    /**
     * Id index persisted in projectIds.json and used to find each project's info file.
     * loadProjects treats the cache as loaded only when both this and projects are non-null.
     */
    private volatile Set<Long> projectIds;
    /**
     * Projects read from the info files named by projectIds. This is null until a load finishes,
     * and the same list object is handed to every loadProjects callback.
     */
    private volatile List<Project> projects;
    /**
     * Custom templates persisted as one JSON list. Newest first, because addCustomTemplate inserts
     * at index 0.
     */
    private volatile List<CustomTemplateProject> customTemplates;
    /**
     * Id index for designs, stored in designIds.json under the design directory rather than the
     * JSON directory.
     */
    private volatile Set<Long> designIds;
    /**
     * Designs read from their info files. It is assigned only after all of them are read, so the
     * cache check in loadDesigns stays false until then.
     */
    private volatile List<Design> designs;

    private volatile List<TemplateProject> collectedTemplates;  // 收藏的模板模型
    /**
     * Newest first, because collectTemplate inserts at index 0. A template's position here is its
     * slot index in collectSlots and in loadCollectedTemplates.
     */
    private volatile List<Integer> collectedTemplateIds;    // 收藏的模板id

    /**
     * Kept at ten entries at most by pushRecentlyUsed.
     */
    private List<GalleryFileItem> recentlyUsedMedia;    // 最近选择过的媒体
    /**
     * Sized from the id count when first needed. compactCollectedTemplates turns it into
     * collectedTemplates and sets it back to null.
     */
    private TemplateProject[] collectSlots;     // 恢复收藏状态时, 按收藏id顺序暂存的模板

    /**
     * Flat list of images found in MediaStore, rebuilt by loadFileKinds.
     */
    private List<FileItem> files;
    /**
     * One FileKind per parent folder of files, with camera folders at the front.
     */
    private List<FileKind> fileKinds;

    /**
     * Held while projects are read in the background. A second load queued meanwhile re-checks the
     * cache under this lock and reuses the result instead of reading the files again.
     */
    private final Object projectsLock = new Object();

    private DataManager() {}

    /**
     * Buckets files by parent path, builds a FileKind for each bucket, then raises each kind's
     * dateModified to the newest of its items. For example, items in one folder with dateModified
     * 100 and 250 give that kind 250, provided it started lower. Both files and fileKinds must be
     * non-null, which loadFileKinds ensures. Folders other than camera folders follow HashMap key
     * order, which is not defined.
     */
    private void groupFiles() {
        Map<String, List<FileItem>> fileItemsMap = new HashMap<>();
        for (FileItem fileItem : files) {
            List<FileItem> fileItemList = fileItemsMap.get(fileItem.getParentPath());
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
                fileItemsMap.put(fileItem.getParentPath(), fileItemList);
            }
            fileItemList.add(fileItem);
        }
        Set<String> keySet = fileItemsMap.keySet();
        for (String key : keySet) {

            FileKind fileKind = new FileKind(key, fileItemsMap.get(key));
            // Each matching folder goes to index 0, so if several paths match, the one met last
            // ends up first.
            if (key.contains("DCIM/Camera")) {
                fileKinds.add(0, fileKind);
            } else {
                fileKinds.add(fileKind);
            }
        }
        // This only ever raises the value, so an empty or older folder keeps whatever the FileKind
        // constructor set.
        for (FileKind fileKind : fileKinds) {
            List<FileItem> fileItemList = fileKind.getFileItems();
            for (FileItem fileItem : fileItemList) {
                if (fileItem.getDateModified() > fileKind.dateModified) {
                    fileKind.dateModified = fileItem.getDateModified();
                }
            }
        }
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two threads that both passed the first from each creating an instance.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {

                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Queries external images of the five listed MIME types, newest added first, and appends a
     * FileItem for each row to files. Returns true after reading the cursor. Returns false, after
     * showing a toast, when the query gives no cursor or anything is thrown. The caller ignores
     * the result, so a failure simply leaves files empty.
     */
    @WorkerThread
    private boolean loadMediaStorePhotos() {
        try {
            ContentResolver resolver = App.appContext.getContentResolver();

            // Filters
            String[] mimeTypes = new String[]{"image/jpg", "image/jpeg", "image/png", "image/webp", "image/bmp"};
            String[] PROJECTION = {
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DATE_ADDED,
                    MediaStore.MediaColumns.DATE_MODIFIED,
                    MediaStore.MediaColumns._ID};
            // There are five placeholders, one per entry of mimeTypes. Adding a MIME type needs
            // another "or mime_type=?" too, or the arguments no longer match the selection.
            String SELECTION = "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?";
            // Because rows arrive newest first, items in each folder's list keep that order after
            // groupFiles.
            String SORT_ORDER = MediaStore.MediaColumns.DATE_ADDED + " desc";
            Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, SELECTION, mimeTypes, SORT_ORDER);
            // ContentResolver.query can return null, for example when the provider is unavailable.
            if (imageCursor == null) {
                ToastUtil.showLongText("Can't query MediaStore.");
                return false;
            }
            if (imageCursor.getCount() != 0) {
                while (imageCursor.moveToNext()) {
                    String data = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    String displayName = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    String dateAddedStr = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                    String dateModifiedStr = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                    int mediaStore_id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    // Stays 0 when the column text is not a number. Long.parseLong also throws
                    // NumberFormatException for null, so a missing value lands here too.
                    long dateModified = 0L;
                    try {
                        dateModified = Long.parseLong(dateModifiedStr);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "getPhotos: ", e);
                    }
                    // The content URI is built from the row's _ID under the external images path.
                    // The id is read as an int.
                    FileItem fileItem = new FileItem(data, displayName, dateAddedStr, dateModified,
                            "content://media/external/images/media/" + mediaStore_id, mediaStore_id);
                    fileItem.setType(FileItemType.IMAGE);
                    // Rows are dropped if files was never created. loadFileKinds always creates it
                    // before calling this method.
                    if (files != null) {
                        files.add(fileItem);
                    }
                }
            }
            imageCursor.close();
            return true;
        } catch (SecurityException se) {
            Log.e(TAG, "getPhotos: ", se);
            ToastUtil.showLongText("No permission to read and write file! If the app does not work properly, " +
                    "please tap the \"Settings\" into Management to enable the access for normal use.");
        } catch (Throwable t) {
            Log.e(TAG, "getPhotos: ", t);
            ToastUtil.showLongText("Error:" + t.getMessage());
        }
        return false;
    }

    /**
     * Loads the collected lists if needed, then puts the id and the model at the front and saves
     * the id list in the background. There is no duplicate check, so collecting the same template
     * twice stores its id twice.
     */
    public void collectTemplate(TemplateProject templateProject) {
        loadCollectedTemplates(templates -> {
            collectedTemplateIds.add(0, templateProject.templateId);
            collectedTemplates.add(0, templateProject);
            ThreadUtil.runInBackground(this::saveCollectedTemplateIds);
        });
    }

    /**
     * Marks a template as collected if its id is in collectedTemplateIds, and parks it in
     * collectSlots at the id's index so compactCollectedTemplates can rebuild the list in saved
     * order. For example, with ids [7, 3, 9], template 3 goes into slot 1. If the ids are not
     * loaded yet, an empty list is set at once and the file is read in the background before
     * marking.
     */
    public void restoreCollectState(TemplateProject templateProject) {
        Runnable markCollected = () -> {
            int index = collectedTemplateIds.indexOf(templateProject.templateId);
            if (index != -1) {
                // The array length is fixed at the id count at that moment. An index from a longer
                // id list later would fall outside it.
                if (collectSlots == null) {
                    collectSlots = new TemplateProject[collectedTemplateIds.size()];
                }

                collectSlots[index] = templateProject;
                templateProject.isCollect = true;
            }
        };

        if (collectedTemplateIds == null) {
            // The empty list is set before the read starts, so later calls take the else branch
            // instead of starting another read.
            collectedTemplateIds = new ArrayList<>();
            ThreadUtil.runInBackground(() -> {
                try {
                    File file = new File(StorageDirs.getInstance().getJsonsDir() + "collectTemplateIds.json");
                    // If the file is absent, ids stay empty and the template is not marked.
                    if (file.exists()) {
                        collectedTemplateIds = JsonUtils.readValue(file,
                                new TypeReference<List<Integer>>() {});
                        markCollected.run();
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, "restoreCollectState: ", e);
                }
            });
        } else {
            markCollected.run();
        }
    }

    /**
     * Loads the collected lists if needed, drops the template's id and model, then saves the ids.
     */
    public void uncollectTemplate(TemplateProject templateProject) {
        loadCollectedTemplates(templates -> {
            // The cast makes this call List.remove(Object), which removes by value, rather than
            // remove(int), which would treat the id as a position.
            collectedTemplateIds.remove((Integer) templateProject.templateId);
            collectedTemplates.remove(templateProject);
            ThreadUtil.runInBackground(this::saveCollectedTemplateIds);
        });
    }

    /**
     * Copies the non-null slots, in id order, into collectedTemplates and clears collectSlots. For
     * example, slots [A, null, C] give [A, C]. With no slots, the result is an empty list.
     */
    public void compactCollectedTemplates() {
        List<TemplateProject> templates = new ArrayList<>();
        if (collectSlots != null) {
            for (int i = 0; i < collectSlots.length; i++) {
                TemplateProject projectTemplate = collectSlots[i];
                if (projectTemplate != null) {
                    templates.add(projectTemplate);
                }
            }
        }
        collectSlots = null;
        collectedTemplates = templates;
    }

    /**
     * Deletes the project's root directory on disk first, then removes it from the cached list and
     * id set and rewrites projectIds.json in the background. A null project is ignored.
     */
    public void deleteProject(Project project) {
        if (project == null) {
            return;
        }
        FileUtils.deleteFile(project.getRootPath());

        loadProjects(projects -> {
            projects.remove(project);
            projectIds.remove(project.id);
            ThreadUtil.runInBackground(this::saveProjectIds);
        });
    }

    /**
     * Same steps as deleteProject, for designs and designIds.json.
     */
    public void deleteDesign(Design design) {
        if (design == null) {
            return;
        }
        FileUtils.deleteFile(design.getRootPath());

        loadDesigns(designList -> {
            designList.remove(design);
            designIds.remove(design.id);
            ThreadUtil.runInBackground(this::saveDesignIds);
        });
    }

    /**
     * Only the id index is written here. The project's own info file is not written by this
     * method, and loadProjects drops any id whose info file is missing.
     */
    public void addProject(Project project) {
        if (project == null) {
            return;
        }
        loadProjects(projects -> {
            projects.add(project);
            projectIds.add(project.id);
            ThreadUtil.runInBackground(this::saveProjectIds);
        });
    }

    /**
     * The custom mockup counter in StatusManager is bumped before the list is loaded. The new
     * template goes first and the whole list is rewritten.
     */
    public void addCustomTemplate(CustomTemplateProject project) {
        StatusManager.getInstance().incrementCustomMockupId();

        loadCustomTemplates(templates -> {
            templates.add(0, project);
            ThreadUtil.runInBackground(this::saveCustomTemplates);
        });
    }

    /**
     * Gets the unlock time range for the template from UnlockManager, applies it to every cached
     * project built from that template and saves each one's info. complete runs after the loop,
     * inside the load callback, so it may run only after a background load.
     */
    public void updateProjectUnlockTimes(long templateId, Action complete) {
        RangeLongBean times = UnlockManager.getInstance().startMockupUnlock(templateId);
        loadProjects(projectList -> {
            for (Project msProject : projectList) {
                if (msProject.template != null && msProject.template.templateId == templateId) {
                    msProject.updateUnlockTime(times);
                    msProject.saveProjectInfo(false);
                }
            }
            if (complete != null) {
                complete.execute();
            }
        });
    }

    /**
     * complete runs right after the unlock call, on the caller's thread.
     */
    public void releaseTemplateLock(long templateId, Action complete) {
        UnlockManager.getInstance().startLogoUnlock(templateId);
        if (complete != null) {
            complete.execute();
        }
    }

    /**
     * Mirrors addProject: appends to the cache, records the id and rewrites the design id index.
     */
    public void addDesign(Design design) {
        if (design == null) {
            return;
        }
        loadDesigns(designList -> {
            designList.add(design);
            designIds.add(design.id);
            ThreadUtil.runInBackground(this::saveDesignIds);
        });
    }

    /**
     * Wraps the item and passes it to pushRecentlyUsed.
     */
    public void recordRecentlyUsed(FileItem fileItem) {
        pushRecentlyUsed(new GalleryFileItem(fileItem));
    }

    /**
     * Moves an equal item to the front, or inserts a new one there, then trims the list to ten and
     * writes it out. For example, with ten items a to j, pushing k puts k at 0 and removes j at
     * index 10. Pushing e removes it from index 4 and puts it at 0, so the size stays ten.
     */
    public void pushRecentlyUsed(GalleryFileItem galleryFileItem) {
        loadRecentlyUsedMedia(fileItems -> {
            int index = fileItems.indexOf(galleryFileItem);
            if (index >= 0) {
                fileItems.remove(index);
            }
            fileItems.add(0, galleryFileItem);
            if (fileItems.size() > 10) {
                // Removal runs from the end so the indices still to be removed do not shift.
                for (int i = fileItems.size() - 1; i >= 10; i--) {
                    fileItems.remove(i);
                }
            }
            ThreadUtil.runInBackground(() -> {
                try {
                    File file = new File(StorageDirs.getInstance().getJsonsDir() + "recentlyUsedMedia.json");
                    FileUtils.createFile(file);
                    // The field is the same list that was passed in as fileItems, since the load
                    // method hands the field to its callback.
                    JsonUtils.writeValue(file, recentlyUsedMedia);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Returns without writing when the ids were never loaded, leaving the existing file as it is.
     */
    @WorkerThread
    public void saveProjectIds() {
        if (projectIds == null) {
            return;
        }
        try {
            File file = new File(StorageDirs.getInstance().getJsonsDir() + "projectIds.json");
            FileUtils.createFile(file);
            JsonUtils.writeValue(file, projectIds);
        } catch (Exception e) {
            LogUtil.error(TAG, "saveProjectIds: ", e);
        }
    }

    /**
     * Writes to the design directory, the same place loadDesigns reads from.
     */
    @WorkerThread
    public void saveDesignIds() {
        if (designIds == null) {
            return;
        }
        try {
            File file = new File(StorageDirs.getInstance().getDesignDir() + "designIds.json");
            FileUtils.createFile(file);
            JsonUtils.writeValue(file, designIds);
        } catch (Exception e) {
            LogUtil.error(TAG, "saveDesignIds: ", e);
        }
    }

    /**
     * Writes the ids in their list order, newest first, which restoreCollectState and
     * loadCollectedTemplates use as slot positions.
     */
    @WorkerThread
    public void saveCollectedTemplateIds() {
        if (collectedTemplateIds == null) {
            return;
        }
        try {
            File file = new File(StorageDirs.getInstance().getJsonsDir() + "collectTemplateIds.json");
            FileUtils.createFile(file);
            JsonUtils.writeValue(file, collectedTemplateIds);
        } catch (Exception e) {
            LogUtil.error(TAG, "saveCollectedTemplateIds: ", e);
        }
    }

    /**
     * Writes the whole custom template list, not just ids. Does nothing while the list is
     * unloaded.
     */
    @WorkerThread
    public void saveCustomTemplates() {
        if (customTemplates != null) {
            try {
                File file = new File(StorageDirs.getInstance().getJsonsDir() + "customTemplateProjects.json");
                FileUtils.createFile(file);
                JsonUtils.writeValue(file, customTemplates);
            } catch (Exception e) {
                LogUtil.error(TAG, "saveCustomTemplates: ", e);
            }
        }
    }


    /**
     * A CustomTemplateProject yields a CustomProject, and any other template yields a plain
     * Project. The project is returned at once, while addProject may still be loading, so it may
     * not yet be in the cache.
     */
    public Project createProject(TemplateProject templateProject) {
        Project project;
        if (templateProject instanceof CustomTemplateProject) {
            project = new CustomProject(templateProject, false);
        } else {
            project = new Project(templateProject);
        }
        addProject(project);
        return project;
    }

    /**
     * Replaces the first cached design with the same id and stops. Nothing is written to disk
     * here, and if no id matches, the cache is unchanged.
     */
    public void updateDesign(Design design) {
        if (design == null) {
            return;
        }

        loadDesigns(designList -> {
            for (int i = 0, size = designList.size(); i < size; i++) {
                Design loadedDesign = designList.get(i);
                if (loadedDesign != null) {
                    if (loadedDesign.id == design.id) {
                        designList.set(i, design);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Replaces the template with the same templateId and rewrites the list. The list is written
     * even when no id matches. customTemplates here is the same list as templates.
     */
    public void updateCustomTemplate(CustomTemplateProject project) {

        loadCustomTemplates(templates -> {
            for (int i = 0; i < customTemplates.size(); i++) {
                if (customTemplates.get(i).templateId == project.templateId) {
                    customTemplates.set(i, project);
                    break;
                }
            }
            ThreadUtil.runInBackground(this::saveCustomTemplates);
        });
    }

    /**
     * Removes by equals and rewrites the list.
     */
    public void removeCustomTemplate(TemplateProject project) {
        loadCustomTemplates(templates -> {
            templates.remove(project);
            ThreadUtil.runInBackground(this::saveCustomTemplates);
        });
    }


    /*
        数据状态获取接口
     */
    public void findCustomTemplate(int templateId, ResultCallback<TemplateProject> callback) {
        // Gives the first template with the id, or null if none matches. A null callback is
        // allowed.
        loadCustomTemplates(templates -> {
            for (TemplateProject template : templates) {
                if (template != null && template.templateId ==  templateId) {
                    if (callback != null) {
                        callback.onResult(template);
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.onResult(null);
            }
        });
    }

    /**
     * A missing file or a failed read leaves an empty list. After a read, every template's
     * categoryName is set to the custom group name. The callback is called without a null check,
     * so it must not be null.
     */
    public void loadCustomTemplates(ResultCallback<List<CustomTemplateProject>> callback) {
        if (customTemplates == null) {
            ThreadUtil.runInBackground(() -> {
                try {
                    File file = new File(StorageDirs.getInstance().getJsonsDir() + "customTemplateProjects.json");
                    if (!file.exists()) {
                        customTemplates = new ArrayList<>();
                        callback.onResult(customTemplates);
                        return;
                    }

                    customTemplates = JsonUtils.readValue(file, new TypeReference<List<CustomTemplateProject>>() {
                    });

                    for (CustomTemplateProject template : customTemplates) {
                        template.categoryName = TemplateGroup.getCustomTemplateGroupName();
                    }
                    callback.onResult(customTemplates);
                } catch (Exception e) {
                    customTemplates = new ArrayList<>();
                    callback.onResult(customTemplates);
                    e.printStackTrace();
                }
            });
        } else {
            callback.onResult(customTemplates);
        }
    }

    /**
     * Gives the design with the id, or null. The callback must not be null.
     */
    public void findDesign(long id, ResultCallback<Design> callback) {
        loadDesigns(designList -> {
            for (int i = 0, size = designList.size(); i < size; i++) {
                Design design = designList.get(i);
                if (design != null) {
                    if (design.id == id) {

                        callback.onResult(design);
                        return;
                    }
                }
            }
            callback.onResult(null);
        });
    }

    /**
     * designIds is replaced by an empty set at once and then read from file. An id whose info file
     * is missing, or reads as null, is removed and its root directory deleted. An id whose read
     * throws is removed, but its files are kept. The pruned id set is not saved here; it is
     * written at the next saveDesignIds.
     */
    public void loadDesigns(ResultCallback<List<Design>> callback) {
        if (designIds == null || designs == null) {
            designIds = new HashSet<>();
            List<Design> designList = new ArrayList<>();
            ThreadUtil.runInBackground(() -> {
                try {
                    // 读取Id
                    File idsFile = new File(StorageDirs.getInstance().getDesignDir() + "designIds.json");
                    if (idsFile.exists()) {
                        designIds = JsonUtils.readValue(idsFile,
                                new TypeReference<Set<Long>>() {});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // JsonUtils.readValue may leave this null, in which case no designs are read.
                if (designIds != null) {
                    // 根据idSet读取数据包
                    List<Long> copySet = new ArrayList<>(designIds);
                    for (Long projectId : copySet) {
                        try {
                            File file = new File(Design.getInfoPath(projectId));
                            if (!file.exists()) {
                                designIds.remove(projectId);
                                FileUtils.deleteFile(Design.getRootPath(projectId));
                                continue;
                            }
                            Design design = JsonUtils.readValue(file, Design.class);
                            if (design == null) {
                                designIds.remove(projectId);
                                FileUtils.deleteFile(Design.getRootPath(projectId));
                                continue;
                            }
                            designList.add(design);
                        } catch (Exception e) {
                            designIds.remove(projectId);
                            e.printStackTrace();
                        }
                    }
                }
                designs = designList;
                if (callback != null) {
                    callback.onResult(designs);
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(designs);
            }
        }
    }

    /**
     * Returns the cache when both lists are loaded. Otherwise it reads the ids, and a missing file
     * or a read error yields an empty collected list. ConfigManager then hands over templates: the
     * second lambda stores each one whose id is collected into that id's slot and marks it, and
     * the first builds the result from the filled slots. For example, ids [12, 5, 8] with
     * templates 5 and 12 give slots [T12, T5, null] and the result [T12, T5].
     */
    public void loadCollectedTemplates(ResultCallback<List<TemplateProject>> callback) {
        if (collectedTemplateIds != null && collectedTemplates != null) {
            callback.onResult(collectedTemplates);
        } else {
            // Setting a non-null placeholder here does not stop another load, because the cache
            // check also needs collectedTemplates.
            collectedTemplateIds = new ArrayList<>();
            ThreadUtil.runInBackground(() -> {
                try {
                    // 读取Id
                    File idsFile = new File(StorageDirs.getInstance().getJsonsDir() + "collectTemplateIds.json");
                    if (!idsFile.exists()) {
                        collectedTemplates = new ArrayList<>();
                        callback.onResult(collectedTemplates);
                        return;
                    }
                    collectedTemplateIds = JsonUtils.readValue(idsFile,
                            new TypeReference<List<Integer>>() {});
                } catch (Exception e) {
                    collectedTemplates = new ArrayList<>();
                    callback.onResult(collectedTemplates);
                    e.printStackTrace();
                    return;
                }

                if (collectedTemplateIds != null) {
                    TemplateProject[] slot = new TemplateProject[collectedTemplateIds.size()];
                    ConfigManager.getInstance().loadTemplateGroupsWith(templateGroups -> {
                        List<TemplateProject> result = new ArrayList<>();
                        for (TemplateProject projectTemplate : slot) {
                            if (projectTemplate != null) {
                                result.add(projectTemplate);
                            }
                        }
                        collectedTemplates = result;
                        callback.onResult(collectedTemplates);
                    }, templateProject -> {
                        int index = collectedTemplateIds.indexOf(templateProject.templateId);
                        if (index != -1) {
                            slot[index] = templateProject;
                            templateProject.isCollect = true;
                        }
                    });
                }
            });
        }
    }

    /**
     * Gives the project with the id, or null. The callback must not be null.
     */
    public void findProject(long projectId, ResultCallback<Project> callback) {
        loadProjects(projectList -> {
            for (int i = 0, size = projectList.size(); i < size; i++) {
                Project project = projectList.get(i);
                if (project != null) {
                    if (project.id == projectId) {

                        callback.onResult(project);
                        return;
                    }
                }
            }
            callback.onResult(null);
        });
    }

    /**
     * The quick check runs without the lock. The background task re-checks under projectsLock, so
     * a load queued while another was reading reuses its result. Pruning then follows the same
     * rules as loadDesigns.
     */
    public void loadProjects(ResultCallback<List<Project>> callback) {
        if (projectIds == null || projects == null) {
            List<Project> projectList = new ArrayList<>();
            ThreadUtil.runInBackground(() -> {
                synchronized (projectsLock) {
                    if (projectIds != null && projects != null) {
                        if (callback != null) {
                            callback.onResult(projects);
                        }
                        return;
                    }
                    projectIds = new HashSet<>();
                    try {
                        // 读取Id
                        File idsFile = new File(StorageDirs.getInstance().getJsonsDir() + "projectIds.json");
                        if (idsFile.exists()) {
                            projectIds = JsonUtils.readValue(idsFile,
                                    new TypeReference<Set<Long>>() {
                                    });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (projectIds != null) {
                        // 根据idSet读取数据包
                        List<Long> copySet = new ArrayList<>(projectIds);
                        for (Long projectId : copySet) {
                            try {
                                File file = new File(Project.getInfoPath(projectId));
                                if (!file.exists()) {
                                    projectIds.remove(projectId);
                                    FileUtils.deleteFile(Project.getRootPath(projectId));
                                    continue;
                                }
                                Project project = JsonUtils.readValue(file, Project.class);
                                if (project == null) {
                                    projectIds.remove(projectId);
                                    FileUtils.deleteFile(Project.getRootPath(projectId));
                                    continue;
                                }
                                projectList.add(project);
                            } catch (Exception e) {
                                projectIds.remove(projectId);
                                e.printStackTrace();
                            }
                        }
                    }
                    // projects is assigned last, so the quick check becomes true only once every
                    // info file has been read.
                    projects = projectList;
                    if (callback != null) {
                        callback.onResult(projects);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(projects);
            }
        }
    }

    /**
     * A missing file or a read error gives an empty list. The callback must not be null.
     */
    public void loadRecentlyUsedMedia(ResultCallback<List<GalleryFileItem>> callback) {
        if (recentlyUsedMedia == null) {
            ThreadUtil.runInBackground(() -> {
                try {
                    File file = new File(StorageDirs.getInstance().getJsonsDir() + "recentlyUsedMedia.json");
                    if (file.exists()) {
                        recentlyUsedMedia = JsonUtils.readValue(file,
                                new TypeReference<List<GalleryFileItem>>() {});
                    } else {
                        recentlyUsedMedia = new ArrayList<>();
                    }
                    callback.onResult(recentlyUsedMedia);
                } catch (Exception e) {
                    recentlyUsedMedia = new ArrayList<>();
                    callback.onResult(recentlyUsedMedia);
                    e.printStackTrace();
                }
            });
        } else {
            callback.onResult(recentlyUsedMedia);
        }
    }

    @WorkerThread
    public List<FileItem> loadFiles(boolean refresh) {
        if (refresh || files == null || fileKinds == null) {
            loadFileKinds(true);
        }
        return files;
    }

    @WorkerThread
    public synchronized List<FileKind> loadFileKinds(boolean refresh) {
        if (refresh || files == null || fileKinds == null) {
            files = new ArrayList<>();
            fileKinds = new ArrayList<>();
            loadMediaStorePhotos();
            groupFiles();
        }
        return fileKinds;
    }

}
