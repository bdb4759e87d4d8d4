/*
 * Runs project sharing in both directions. Upload sends a zipped project and returns a share link
 * and key. Import reads a one-time token from the clipboard and asks the server for ShareInfo. It
 * then downloads and unzips the share zip, finds and downloads the base template for "normal"
 * designs, and walks the shared project to collect backgrounds, graphics, symbols, fonts and
 * filters. Fonts and filters are matched against ConfigManager's lists, then every item is fetched
 * one after another. Each stage first checks the shared cancelled flag and reports onCancel.
 * Static helpers convert areas to canvas-relative locations and back.
 */
package prilaren.com.pack.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import androidx.core.app.ShareCompat;
import com.prilaren.utils.JsonUtils;

import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.mockupfor.everything.R;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.App;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.filters.FilterGroup;
import prilaren.com.pack.bean.share.DesignInfoReq;
import prilaren.com.pack.bean.share.ShareInfo;
import prilaren.com.pack.bean.share.ShareProject;
import prilaren.com.pack.bean.share.ShareTemplate;
import prilaren.com.pack.bean.share.spbean.SPAttachment;
import prilaren.com.pack.bean.share.spbean.SPAttribute;
import prilaren.com.pack.bean.share.spbean.SPDesign;
import prilaren.com.pack.bean.share.spbean.SPLocation;
import prilaren.com.pack.bean.share.spbean.SPPictureBoxInfo;
import prilaren.com.pack.bean.share.spbean.SPWidgetInfo;
import prilaren.com.pack.bean.template.CustomTemplate;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.bean.textFont.TextFontItem;
import prilaren.com.pack.dialog.share.ShareMessageDialog;
import prilaren.com.pack.dialog.share.ShareProjectDialog;
import prilaren.com.pack.url.NetworkState;
import prilaren.com.pack.utils.ClipboardUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;
import prilaren.com.pack.utils.download.errorfeedback.PostMan;

import org.json.JSONObject;

public class ShareManager {
    /**
     * Eagerly built singleton; the private constructor means getInstance is the only way to obtain
     * it.
     */
    private static final ShareManager instance = new ShareManager();

    public static ShareManager getInstance() {
        return instance;
    }

    private ShareManager() {
    }

    public interface ShareCallback {
        void onFailure();
        void onInfo(ShareInfo info);
        void onReady(ShareTemplate template);
        void onProgress(int level, float progress);
        void onCancel();
    }


    /*
     * 保存路径
     *
     * */
    public String getSharePath() {
        // The share folder sits under the app temp dir, and ensureDir runs before returning so
        // callers get a prepared directory.
        String path = StorageDirs.getInstance().getTempDir() + ".shareProject/";
        StorageDirs.getInstance().ensureDir(path);
        return path;
    }

    public static String getServerUrl() {
        // A local server set for tests and the start command replaces the service host.
        return TextUtils.isEmpty(App.serverUrl) ? "https://mockup.service.example/" : App.serverUrl;
    }

    /*
     * 上传项目压缩包，成功后回调分享链接与分享口令
     * */
    public void uploadDesign(DesignInfoReq info, String projZipPath, UploadCallback callback) {
        // An empty path or a missing file fails at once, before any request is made.
        if (TextUtils.isEmpty(projZipPath)) {
            callback.onFailure();
            return;
        }
        File projZip = new File(projZipPath);
        if (!projZip.exists()) {
            callback.onFailure();
            return;
        }

        PostMan.getInstance().uploadFile(getServerUrl(), "mockup/api/design/file/upload", info, projZip, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // A non-2xx reply closes the response to release its connection, then fails.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure();
                    return;
                }
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // Success needs resultCode exactly 100 plus a "data" value that is itself
                        // JSON holding shareLink and shareKey; for example resultCode 100 with
                        // data {"shareLink":"…","shareKey":"k1"} yields onSuccess(link, "k1").
                        if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 100) {
                            if (jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    JSONObject jsonObject1 = new JSONObject(data);
                                    String shareLink = null;
                                    String shareKey = null;
                                    if (jsonObject1.has("shareLink")) {
                                        shareLink = jsonObject1.getString("shareLink");
                                    }
                                    if (jsonObject1.has("shareKey")) {
                                        shareKey = jsonObject1.getString("shareKey");
                                    }
                                    if (!TextUtils.isEmpty(shareLink) && !TextUtils.isEmpty(shareKey)) {
                                        //成功
                                        callback.onSuccess(shareLink, shareKey);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached for any other resultCode, a missing data field, or an empty link
                        // or key.
                        callback.onFailure();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Type is one of "background", "graphics", "symbol", "text" or "filter", as set by the
     * collectors; font and filter stay null until loadTextFonts or loadFilters match them.
     */
    private static class DownloadItem {
        public String type;
        public String name;
        public TextFontItem font;
        public Filter filter;

        public DownloadItem(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /**
     * importing blocks a second import from starting; cancelled is read at the entry of every
     * import stage and at each download step.
     */
    boolean importing = false;
    boolean cancelled = false;
    public final Map<String, Boolean> stateMap = new HashMap<>();

    /**
     * Share keys absent from the map count as not downloaded.
     */
    public boolean isDownloaded(String shareKey) {
        Boolean b = stateMap.get(shareKey);
        if (b == null) {
            return false;
        }
        return b;
    }

    public void cancel() {
        // Outside an import this does nothing. During one it only raises the flag: a download
        // already running finishes, and the next stage or item then reports onCancel.
        if (!importing) {
            return;
        }
        cancelled = true;
    }

    /*
     * 尝试读取剪切板中剪切的分享口令，发起项目下载与解析流程
     * */
    public void importShared(Context context, View v, ShareCallback callback, Runnable pauseProjectTask) {
        // Posted to the view so it runs on the UI thread, where the dialogs below are created and
        // shown.
        v.post(() -> {
            // Text such as mockup_design_shareid:abc123 gives the share id abc123. The clipboard
            // is cleared before the network and busy checks, so a rejected attempt still uses up
            // the token.
            String clipboardText = ClipboardUtil.getClipboardText();

            //分享口令格式："mockup_design_shareid:"xxxxxxxxxxxxxxxxxxxxxxxx"";
            if (TextUtils.isEmpty(clipboardText) || !clipboardText.startsWith("mockup_design_shareid:")) {
                // Text without the prefix is ignored silently; no callback is invoked.
                return;
            }

            //一次性使用的口令，读取后清空剪切板
            ClipboardUtil.clearClipboard();

            //内容解析，获取key值
            String shareId = clipboardText.substring("mockup_design_shareid:".length());

            //保证网络的可用性
            if (!NetworkState.instance.isNetworkConnected()) {
                // Offline: only a message dialog is shown, importing stays false and the callback
                // is not invoked.
                new ShareMessageDialog(context)
                        .setMessage(context.getString(R.string.Network_connection_failed))
                        .show();
                return;
            }

            //保障下载流程的单一性
            if (importing) {
                // A token pasted while another import is running is dropped, and it has already
                // been cleared from the clipboard.
                return;
            }

            //执行调用方传入的前置任务
            if (pauseProjectTask != null) {
                // The caller's pause task runs before the busy flag is set and before the loading
                // dialog appears.
                pauseProjectTask.run();
            }

            //启动本次下载流程的标识
            importing = true;

            // Dismissing through the dialog's listener raises the cancel flag, and the running
            // chain then stops at its next check.
            ShareProjectDialog shareProjectDialog = new ShareProjectDialog(context).setListener(dialog -> {
                EventTracker.track("外部导入文件_loading弹窗_取消");
                cancel();
                dialog.dismiss();
            });
            shareProjectDialog.show();
            EventTracker.track("外部导入文件_loading弹窗");

            ShareManager.getInstance().fetchShareProject(shareId,
                    new ShareImportListener(this, shareProjectDialog, callback, context));
        });
    }

    /*
     * 请求分享内容的真实url，届时需要下载指定url
     * */
    public void fetchShareProject(String shareKey, @NonNull ShareCallback callback) {
        // Checked before validation, so a cancelled import never sends the lookup request.
        if (cancelled) {
            callback.onCancel();
            return;
        }
        //是否通过校验
        if (TextUtils.isEmpty(shareKey)) {
            callback.onFailure();
            return;
        }

        // Level 0 marks the key lookup; levels 1 and 2 are used later for the share zip and the
        // template downloads.
        callback.onProgress(0, 0f);

        PostMan.getInstance().postShareKey(shareKey, getServerUrl() + "mockup/api/design/q", new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtil.log("downloadShareProject", "onFailure: 上传失败" + e.getMessage());
                callback.onFailure();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure();
                    return;
                }
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 100) {
                            if (jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                JsonUtils jsonUtils = null;
                                // The data string is parsed into ShareInfo, and onInfo is reported
                                // before any download so the caller sees the share details first.
                                ShareInfo info = jsonUtils.readValue(data, ShareInfo.class);
                                if (info != null) {
                                    callback.onInfo(info);
                                    // For an expired URL only onInfo is reported; neither onReady
                                    // nor onFailure follows.
                                    if (!info.urlExpired) {
                                        ShareTemplate zipFile = new ShareTemplate(shareKey, info);
                                        downloadTemplate(zipFile, callback);
                                    }
                                    return;
                                }
                            }
                        }
                        callback.onFailure();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /*
     * 首先要对存储的文件合法性进行校验，否则进行网络下载
     *
     * */
    private void downloadTemplate(ShareTemplate zipFile, @NonNull ShareCallback callback) {
        if (cancelled) {
            callback.onCancel();
            return;
        }
        if (zipFile == null || zipFile.shareInfo == null) {
            callback.onFailure();
            return;
        }
        ShareInfo shareInfo = zipFile.shareInfo;
        // A template already marked SUCCESS is reported ready straight away, without another
        // template lookup.
        if (zipFile.downloadState == DownloadState.SUCCESS) {
            callback.onReady(zipFile);
            return;
        }

        //存储函数，判断存储文件有效性
        if (new File(zipFile.getZipPath()).exists() && zipFile.unZipFile()) {
            //存储成功
            zipFile.downloadState = DownloadState.SUCCESS;
            // Reached when a zip from an earlier attempt already sits at getZipPath and unzips.
            // "normal" designs still need their base template looked up by id and fetched; other
            // types are ready at once.
            if (shareInfo.designInfo.templateType.equals("normal")) {
                //缺少模板，尝试从本地找模板
                ConfigManager.getInstance().findTemplateById(shareInfo.designInfo.templateId, project -> {
                    zipFile.templateProject = project;
                    downloadProject(project, zipFile, callback);
                });
            } else {
                callback.onReady(zipFile);
            }
            return;
        }

        // With no usable file on disk, the zip URL is the only source left.
        if (TextUtils.isEmpty(shareInfo.zipUrl)) {
            callback.onFailure();
            return;
        }

        // Level 1 progress is the byte fraction, for example 512 of 2048 bytes gives 0.25; an
        // unzip failure after a finished download fails the import.
        DownloadHelper.getInstance()
                .download(
                        zipFile.shareKey,
                        shareInfo.zipUrl,
                        zipFile.getZipPath(),
                        (path, curLength, totalLength, state) -> {
                            if (state == DownloadState.SUCCESS) {
                                if (zipFile.unZipFile()) {
                                    zipFile.downloadState = DownloadState.SUCCESS;
                                    if (shareInfo.designInfo.templateType.equals("normal")) {
                                        //缺少模板，尝试从本地找模板
                                        ConfigManager.getInstance().findTemplateById(shareInfo.designInfo.templateId, project -> {
                                            zipFile.templateProject = project;
                                            downloadProject(project, zipFile, callback);
                                        });
                                    } else {
                                        callback.onReady(zipFile);
                                    }
                                } else {
                                    callback.onFailure();
                                }
                            } else if (state == DownloadState.FAIL) {
                                callback.onFailure();
                            } else if (state == DownloadState.ING) {
                                callback.onProgress(1, curLength / (float) totalLength);
                            }
                        });
    }

    /*
     * 如果检测到模板丢失，尝试重新从服务器下载补充流程
     *
     * 链路：download - prepare
     * */
    private void downloadProject(TemplateProject project, ShareTemplate zipFile, @NonNull ShareCallback callback) {
        if (cancelled) {
            callback.onCancel();
            return;
        }
        // A template this version does not list can't be rebuilt.
        if (project == null) {
            callback.onFailure();
            return;
        }
        // The state is refreshed from disk first, so a template downloaded earlier skips straight
        // to preparation.
        project.updateDownloadState();
        if (project.downloadState == DownloadState.SUCCESS) {
            prepareProject(zipFile, callback);
        } else {
            //如果下载未完成，尝试补充下载流程
            DownloadHelper.getInstance()
                    .download(
                            project.name,
                            project.getFileUrl(),
                            project.getFileZipPath(),
                            (path, curLength, totalLength, state) -> {
                                if (state == DownloadState.SUCCESS) {
                                    if (project.unZipFile()) {
                                        project.downloadState = DownloadState.SUCCESS;
                                        prepareProject(zipFile, callback);
                                    } else {
                                        project.downloadState = DownloadState.FAIL;
                                        callback.onFailure();
                                    }
                                } else if (state == DownloadState.FAIL) {
                                    project.downloadState = DownloadState.FAIL;
                                    callback.onFailure();
                                } else {
                                    // Any state other than SUCCESS or FAIL is treated as in
                                    // progress and reported as level 2 progress.
                                    project.downloadState = DownloadState.ING;
                                    callback.onProgress(2, curLength / (float) totalLength);
                                }
                            });
        }
    }

    /*
     * 首先要获取指定的项目设计，然后通过项目设计中的资源依赖知悉所需下载的所有模块资源。
     */
    private void prepareProject(ShareTemplate zipFile, @NonNull ShareCallback callback) {
        if (cancelled) {
            callback.onCancel();
            return;
        }
        // The shared project read from the unzipped share; without it nothing can be collected.
        ShareProject shareProject = zipFile.getShareProject();
        if (shareProject == null) {
            callback.onFailure();
            return;
        }

        // List order is download order: the project background, picture-box designs, widgets, then
        // attachments.
        List<DownloadItem> sharedList = new ArrayList<>();

        //编辑内背景
        if (shareProject.background != null &&
                !shareProject.background.isTrans &&
                !TextUtils.isEmpty(shareProject.background.materialName)) {
            // Transparent backgrounds and backgrounds without a material name need no download.
            sharedList.add(new DownloadItem("background", shareProject.background.materialName));
        }

        //照片框列表
        if (shareProject.pictureBoxInfos != null && !shareProject.pictureBoxInfos.isEmpty()) {
            for (SPPictureBoxInfo info : shareProject.pictureBoxInfos) {
                collectDesign(sharedList, zipFile, info.designId);
            }
        }

        //贴纸
        if (shareProject.widgetInfos != null && !shareProject.widgetInfos.isEmpty()) {
            for (SPWidgetInfo info : shareProject.widgetInfos) {
                if (info == null || TextUtils.isEmpty(info.materialName)) {
                    continue;
                }
                sharedList.add(new DownloadItem("graphics", info.materialName));
            }
        }

        //附加物
        if (shareProject.attachments != null && !shareProject.attachments.isEmpty()) {
            collectAttachments(sharedList, zipFile, shareProject.attachments);
        }

        // Fonts are resolved first, then filters, then items are fetched from index 0. The
        // forwarder turns the final onReady(null) into onReady(zipFile) and hides per-item
        // progress.
        loadTextFonts(sharedList, zipFile, () -> loadFilters(sharedList, zipFile, () -> downloadNext(sharedList, 0, new ShareCallbackForwarder(this, callback, zipFile))));
    }

    /*
     * 读取设计工程中，涉及到：PictureBox，Attachment。
     * 待读取的目标：背景图、贴纸、子设计、字体。
     * */
    private void collectDesign(List<DownloadItem> sharedList, ShareTemplate zipFile, int designId) {
        //无关联设计
        if (designId == -1) {
            return;
        }
        // The design is read from <designDir>/project.json. A read or parse error is printed and
        // the design adds no items, but the import goes on.
        try {
            String designRoot = zipFile.getDesignDirPath(designId);
            File designFile = new File(designRoot + "/project.json");
            //读取分享设计内容，获取指定设计
            SPDesign sharedDesign = JsonUtils.readValue(designFile, SPDesign.class);
            if (sharedDesign == null) {
                return;
            }
            //编辑背景，本设计中的背景
            if (sharedDesign.background != null &&
                    !sharedDesign.background.isTrans &&
                    !TextUtils.isEmpty(sharedDesign.background.materialName)) {
                sharedList.add(new DownloadItem("background", sharedDesign.background.materialName));
            }

            //可进行图片调整移动的资源
            collectAttachments(sharedList, zipFile, sharedDesign.attachments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 读取附加物
     * 可能包括贴纸、文本、自定义设计（涉及PictureBox的可位移贴纸）
     * */
    private void collectAttachments(List<DownloadItem> sharedList, ShareTemplate zipFile, List<SPAttachment> attachments) {
        //附加物
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        // Null entries are skipped. A "design" attachment recurses into collectDesign, so nested
        // designs are walked through their own attachments.
        for (SPAttachment attachment : attachments) {
            if (attachment == null) {
                continue;
            }
            //贴纸
            if ("icon".equals(attachment.type)) {
                sharedList.add(new DownloadItem("symbol", attachment.imageName));
            }

            //文本自定义字段
            else if ("text".equals(attachment.type)) {
                if (attachment.attribute != null && !TextUtils.isEmpty(attachment.attribute.fontName)) {
                    sharedList.add(new DownloadItem("text", attachment.attribute.fontName));
                }
            }
            //Design贴纸
            else if ("design".equals(attachment.type)) {
                collectDesign(sharedList, zipFile, attachment.designId);
            }

            // Checked for every attachment type, so an icon or text item can also add a filter and
            // a material background.
            if (attachment.attribute != null) {
                SPAttribute.SPFilterModel fm = attachment.attribute.filterModel;
                if (fm != null && !TextUtils.isEmpty(fm.name)) {
                    sharedList.add(new DownloadItem("filter", attachment.attribute.filterModel.name));
                }

                if (!TextUtils.isEmpty(attachment.attribute.materialName)) {
                    sharedList.add(new DownloadItem("background", attachment.attribute.materialName));
                }
            }
        }
    }

    private void loadTextFonts(List<DownloadItem> sharedList, ShareTemplate zipFile, Runnable next) {
        ConfigManager.getInstance().loadFontItems(fontItems -> {
            // The list is cleared so that repeated preparation does not pile up entries. Names
            // must match exactly, and each match is recorded. A text item with no matching font
            // keeps font null and is skipped during download.
            zipFile.textFontItemList.clear();
            for (DownloadItem downloadItem : sharedList) {
                //存储记录
                if ("text".equals(downloadItem.type)) {
                    for (TextFontItem textFontItem : fontItems) {
                        if (textFontItem.name.equals(downloadItem.name)) {
                            zipFile.textFontItemList.add(textFontItem);
                            downloadItem.font = textFontItem;
                        }
                    }
                }
            }
            if (next != null) {
                next.run();
            }
        });
    }

    private void loadFilters(List<DownloadItem> sharedList, ShareTemplate zipFile, Runnable next) {
        // Groups that are null or have no filters are skipped while flattening; matching then
        // works as it does for fonts.
        ConfigManager.getInstance().loadFilterGroups(groups -> {
            zipFile.filterItemList.clear();
            List<Filter> allFilters = new ArrayList<>();
            for (FilterGroup group : groups) {
                if (group == null || group.filters == null || group.filters.isEmpty()) {
                    continue;
                }
                allFilters.addAll(group.filters);
            }
            for (DownloadItem downloadItem : sharedList) {
                if ("filter".equals(downloadItem.type)) {
                    //存储记录
                    for (Filter filter : allFilters) {
                        if (filter.name.equals(downloadItem.name)) {
                            zipFile.filterItemList.add(filter);
                            downloadItem.filter = filter;
                        }
                    }
                }
            }
            if (next != null) {
                next.run();
            }
        });
    }

    /**
     * Items are fetched strictly one at a time: the next index starts only from the previous
     * item's completion. An index past the end ends the chain with onReady(null).
     */
    private void downloadNext(@NonNull List<DownloadItem> sharedList, int index, @NonNull ShareCallback callback) {
        if (cancelled) {
            callback.onCancel();
            return;
        }
        if (index < 0 || index >= sharedList.size()) {
            //处理完一波下载任务
            callback.onReady(null);
        } else {
            DownloadItem downloadItem = sharedList.get(index);

            //符号资源
            if ("symbol".equals(downloadItem.type)) {
                // Assets already on disk are skipped. A name listed twice is fetched once, because
                // the second pass finds the file.
                if (new File(Symbol.getImagePath(downloadItem.name)).exists()) {
                    downloadNext(sharedList, index + 1, callback);
                } else {
                    DownloadHelper.getInstance()
                            .download(
                                    downloadItem.name,
                                    Symbol.getImageUrl(downloadItem.name),
                                    Symbol.getImagePath(downloadItem.name),
                                    (path, curLength, totalLength, state) -> {
                                        // Only SUCCESS and FAIL are handled here, and one failed
                                        // symbol or image stops the whole chain with onFailure.
                                        if (state == DownloadState.SUCCESS) {
                                            downloadNext(sharedList, index + 1, callback);
                                        } else if (state == DownloadState.FAIL) {
                                            callback.onFailure();
                                        }
                                    });
                }
            } else if ("graphics".equals(downloadItem.type) || "background".equals(downloadItem.type)) {
                if (new File(ImageSource.getImagePath(downloadItem.name)).exists()) {
                    downloadNext(sharedList, index + 1, callback);
                } else {
                    DownloadHelper.getInstance()
                            .download(
                                    downloadItem.name,
                                    ImageSource.getImageUrl(downloadItem.name),
                                    ImageSource.getImagePath(downloadItem.name),
                                    (path, curLength, totalLength, state) -> {
                                        if (state == DownloadState.SUCCESS) {
                                            downloadNext(sharedList, index + 1, callback);
                                        } else if (state == DownloadState.FAIL) {
                                            callback.onFailure();
                                        }
                                    });
                }
            } else if ("text".equals(downloadItem.type)) {
                if (downloadItem.font == null) {
                    downloadNext(sharedList, index + 1, callback);
                } else {
                    downloadItem.font.updateDownloadState();
                    if (downloadItem.font.downloadState != DownloadState.SUCCESS) {
                        downloadItem.font.downloadText(state -> {
                            // Unlike images, a failed font or filter download still moves on to
                            // the next item, so it does not fail the import.
                            if (state == DownloadState.SUCCESS || state == DownloadState.FAIL) {
                                downloadNext(sharedList, index + 1, callback);
                            }
                        });
                    } else {
                        downloadNext(sharedList, index + 1, callback);
                    }
                }
            } else if ("filter".equals(downloadItem.type)) {
                if (downloadItem.filter == null) {
                    downloadNext(sharedList, index + 1, callback);
                } else {
                    downloadItem.filter.updateDownloadState();
                    if (downloadItem.filter.downloadState != DownloadState.SUCCESS) {
                        downloadItem.filter.download(state -> {
                            if (state == DownloadState.SUCCESS || state == DownloadState.FAIL) {
                                downloadNext(sharedList, index + 1, callback);
                            }
                        });
                    } else {
                        downloadNext(sharedList, index + 1, callback);
                    }
                }
            } else {
                // Unknown types are skipped.
                downloadNext(sharedList, index + 1, callback);
            }
        }
    }

    /**
     * Values are stored relative to the canvas. For example, a 150×100 area centred at (300,200)
     * on a 600×400 canvas gives centre 0.5, 0.5 and size 0.25, 0.25, while the angle is copied
     * unscaled. A zero w or h produces infinite or NaN values.
     */
    public static SPLocation toLocation(@NonNull AreaF area, float w, float h) {
        SPLocation location = new SPLocation();
        location.centerX = area.cx() / w;
        location.centerY = area.cy() / h;
        location.width = area.w() / w;
        location.height = area.h() / h;
        location.angle = area.r();
        return location;
    }

    /**
     * This is the inverse of toLocation: size is set first, then the centre, then the rotation. A
     * null area or location leaves the area unchanged.
     */
    public static void applyLocation(AreaF area, SPLocation location, float w, float h) {
        if (area == null || location == null) {
            return;
        }
        area.setSize(location.width * w, location.height * h);
        area.setCenterPos(location.centerX * w, location.centerY * h);
        area.rotate(location.angle);
    }

    public static void shareText(Activity activity, String text) {
        // Empty text does nothing. Otherwise the text is copied to the clipboard and a plain-text
        // share chooser is opened.
        if (!TextUtils.isEmpty(text)) {
            ClipboardUtil.copyToClipboard(text);
            ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(activity);
            builder.setType("text/plain");
            builder.setText(text);
            builder.setChooserTitle(activity.getString(R.string.mockitup_link));
            builder.startChooser();
        }
    }

    public static boolean isShareable(Project project) {
        // Animated projects and projects built on a CustomTemplate cannot be shared.
        if (project.isAnimated) {
            return false;
        }
        return !(project.template instanceof CustomTemplate);
    }

    /**
     * Receives the result of uploadDesign: link and key on success, or onFailure.
     */
    public interface UploadCallback {
        void onSuccess(String shareLink, String key);

        void onFailure();
    }
}
