/*
 * Downloads a logo template zip, then every font, image, symbol and graphics resource its template
 * JSON refers to, and reports one overall result. When the zip succeeds it is unpacked and parsed,
 * and names are gathered by element type into four sets. After the font list loads, resources
 * already present count as done at once, and the rest start downloads whose listeners share one
 * success counter and one fail counter. The success runnable marks the logo SUCCESS, dismisses the
 * dialog and reports. The failure runnable also shows a toast and deletes the template folder.
 */
package prilaren.com.pack.bean.logo;

import com.prilaren.utils.FileUtils;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.logo.LogoSources.ElementType;
import prilaren.com.pack.bean.textFont.TextFontItem;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

public class LogoDownloadHelper {
    private static final String TAG = "LogoDownloadHelper";

    public static void downloadLogo(Logo logo, ResultCallback<DownloadState> callback, ProgressDialog dialog) {

        Runnable downloadSuccess = createSuccessRunnable(logo, callback, dialog);
        Runnable downloadFailed = createFailedRunnable(logo, callback, dialog);

        // The logo name serves as the download task id. One listener handles completion, failure
        // and progress of the zip.
        DownloadHelper.getInstance().download(logo.name, logo.getFileUrl(), logo.getLocalZipPath(), (id, progress, total, downloadState) -> {

            if (downloadState == DownloadState.SUCCESS) {

                boolean zipResult = logo.unZipFile();

                LogoSources logoSources = logo.getLogoSources();

                // Filled later inside the loadFontItems callback. Its size is part of the total
                // that every listener compares against.
                List<TextFontItem> fontItems = new ArrayList<>();

                // A failed unzip or an unreadable template JSON fails the whole download.
                if (zipResult && logoSources != null) {
                    // Sets remove duplicates, so a resource used by several elements is downloaded
                    // and counted once.
                    Set<String> textFontSource = new HashSet<>();
                    Set<String> imageSource = new HashSet<>();
                    Set<String> symbolSource = new HashSet<>();
                    Set<String> graphicsImageSource = new HashSet<>();

                    // Symbol overlays go to the image set with background images, symbol images go
                    // to the symbol set and graphics images to the graphics set. Other element
                    // types are ignored.
                    for (LogoSources.Element element : logoSources.elements) {
                        if (ElementType.TEXT.equals(element.type)) {
                            if (element.textExtra != null)
                                textFontSource.add(element.textExtra.typefaceName);
                            continue;
                        }

                        if (ElementType.SYMBOL.equals(element.type)) {

                            if (element.overlayImageName != null)
                                imageSource.add(element.overlayImageName);

                            if (element.imageName != null)
                                symbolSource.add(element.imageName);

                            continue;
                        }

                        if (ElementType.BACKGROUND.equals(element.type)) {

                            if (element.imageName != null)
                                imageSource.add(element.imageName);

                            continue;
                        }

                        if (ElementType.GRAPHICS.equals(element.type)) {

                            if (element.imageName != null)
                                graphicsImageSource.add(element.imageName);
                        }

                    }


                    ConfigManager.getInstance().loadFontItems(allFontItems -> {

                        // One-element arrays let the lambda and the listener objects increment the
                        // same counters.
                        int[] successCount = new int[1];
                        int[] failCount = new int[1];

                        if (textFontSource.size() != 0) {
                            for (TextFontItem item : allFontItems) {
                                if (textFontSource.contains(item.name))
                                    fontItems.add(item);

                                // Stops once every named typeface is matched. Names with no
                                // matching item are dropped and do not count toward the total.
                                // Example: the template uses "A" and "B" but the list only has
                                // "A", so one font is counted.
                                if (fontItems.size() == textFontSource.size()) break;
                            }
                        }

                        // Nothing to fetch, so the download succeeds immediately.
                        if (fontItems.size() == 0 && imageSource.size() == 0 && symbolSource.size() == 0 && graphicsImageSource.size() == 0) {
                            downloadSuccess.run();
                        } else {


                            //下载字体
                            for (TextFontItem item : fontItems) {
                                TextFontCallback textCallback = new TextFontCallback(successCount, fontItems, imageSource, symbolSource, graphicsImageSource, downloadSuccess, failCount, downloadFailed);
                                // Refreshes the font state from disk before choosing between
                                // counting it and downloading it.
                                item.updateDownloadState();
                                if (item.downloadState == DownloadState.SUCCESS) {
                                    successCount[0]++;
                                    // Resources already present count toward success immediately,
                                    // so if all are present success fires here without any network
                                    // call. Example: 1 font and 2 images already present give a
                                    // total of 3, reached on the third increment.
                                    if (successCount[0] == fontItems.size() + imageSource.size() + symbolSource.size() + graphicsImageSource.size()) {
                                        downloadSuccess.run();
                                    }
                                } else {
                                    item.downloadText(textCallback);
                                }
                            }

                            // 符号cut图片
                            for (String source : imageSource) {
                                // An image that ImageSource.isDownload reports counts as done
                                // without a download.
                                if (ImageSource.isDownload(source)) {
                                    successCount[0]++;
                                    if (successCount[0] == fontItems.size() + imageSource.size() + symbolSource.size() + graphicsImageSource.size()) {
                                        downloadSuccess.run();
                                    }
                                } else {
                                    ImageProgressListener listener = new ImageProgressListener(successCount, fontItems, imageSource, symbolSource, graphicsImageSource, downloadSuccess, failCount, downloadFailed);
                                    DownloadHelper.getInstance().download(source, ImageSource.getImageUrl(source), ImageSource.getImagePath(source), listener);
                                }
                            }

                            for (String source : symbolSource) {
                                if (Symbol.isDownload(source)) {
                                    successCount[0]++;
                                    if (successCount[0] == fontItems.size() + imageSource.size() + symbolSource.size() + graphicsImageSource.size()) {
                                        downloadSuccess.run();
                                    }
                                } else {
                                    SymbolProgressListener listener = new SymbolProgressListener(successCount, fontItems, imageSource, symbolSource, graphicsImageSource, downloadSuccess, failCount, downloadFailed);
                                    DownloadHelper.getInstance().download(source, Symbol.getImageUrl(source), Symbol.getImagePath(source), listener);
                                }
                            }

                            //下载镂空图
                            for (String source : graphicsImageSource) {
                                // Graphics images use the ImageSource URL and path helpers, the
                                // same as the image set.
                                if (ImageSource.isDownload(source)) {
                                    successCount[0]++;
                                    if (successCount[0] == fontItems.size() + imageSource.size() + symbolSource.size() + graphicsImageSource.size()) {
                                        downloadSuccess.run();
                                    }
                                } else {
                                    GraphicsProgressListener listener = new GraphicsProgressListener(successCount, fontItems, imageSource, symbolSource, graphicsImageSource, downloadSuccess, failCount, downloadFailed);
                                    DownloadHelper.getInstance().download(source, ImageSource.getImageUrl(source), ImageSource.getImagePath(source), listener);
                                }
                            }

                        }
                    });
                } else {
                    // Template zip unpacked or parsed incorrectly; none of the resources are
                    // fetched.
                    downloadFailed.run();
                }

            } else if (downloadState == DownloadState.FAIL) {

                downloadFailed.run();

            } else {

                ThreadUtil.runOnMainThread(() -> {
                    // Example: progress 500 of total 1000 gives 500 / 2000 * 100 = 25. The extra
                    // 1000 keeps the value below 100 while progress does not exceed total, and
                    // avoids a zero divisor when total is 0.
                    int percent = (int) ((float) progress / (total + 1000L) * 100);

                    dialog.setProgress(percent);
                    logo.downloadState = DownloadState.ING;
                });

            }
        });
    }

    private static Runnable createSuccessRunnable(Logo logo, ResultCallback<DownloadState> callback, ProgressDialog dialog) {

        // Only the dismiss is posted to the main thread; callback.onResult runs on the thread that
        // invoked the runnable.
        return () -> {
            logo.downloadState = DownloadState.SUCCESS;
            ThreadUtil.runOnMainThread(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            callback.onResult(DownloadState.SUCCESS);
        };
    }

    private static Runnable createFailedRunnable(Logo logo, ResultCallback<DownloadState> callback, ProgressDialog dialog) {
        return () -> {
            logo.downloadState = DownloadState.FAIL;
            ToastUtil.showRes(R.string.Network_connection_failed);
            // Removes any partly unpacked template so updateDownloadState later reports FAIL.
            FileUtils.deleteFile(logo.getFileDirPath());

            ThreadUtil.runOnMainThread(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            callback.onResult(DownloadState.FAIL);
        };
    }

    private void downloadText() {

    }
}
