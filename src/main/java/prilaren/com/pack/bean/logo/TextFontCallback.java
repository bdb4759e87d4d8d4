/*
 * Receives the result of one font download and adds it to the tally shared by all resources of a
 * logo template. The one-element success and fail arrays are the same objects held by the image,
 * symbol and graphics listeners, and the total is the sum of the four collection sizes. The batch
 * reports success only when every resource succeeded, and reports failure once successes and
 * failures together reach the total.
 */
package prilaren.com.pack.bean.logo;

import java.util.List;
import java.util.Set;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.textFont.TextFontItem;
import prilaren.com.pack.utils.download.DownloadState;

final class TextFontCallback implements ResultCallback<DownloadState> {

    /**
     * Same array instance as the listeners' counter, so font results and file downloads add to one
     * count.
     */
    private final int[] successCount;
    private final List<TextFontItem> items;
    private final Set<String> imageNames;
    private final Set<String> symbolNames;
    private final Set<String> graphicsNames;
    private final Runnable onSuccess;
    private final int[] failCount;
    private final Runnable onFailure;


    TextFontCallback(int[] successCount, List<TextFontItem> items, Set<String> imageNames, Set<String> symbolNames, Set<String> graphicsNames, Runnable onSuccess, int[] failCount, Runnable onFailure) {
        this.successCount = successCount;
        this.items = items;
        this.imageNames = imageNames;
        this.symbolNames = symbolNames;
        this.graphicsNames = graphicsNames;
        this.onSuccess = onSuccess;
        this.failCount = failCount;
        this.onFailure = onFailure;
    }

    @Override
    public final void onResult(DownloadState item) {
        if (item == DownloadState.SUCCESS) {
            successCount[0]++;

            // Example: 2 fonts and 1 image give a total of 3, so the third success with no
            // failures runs onSuccess.
            if (successCount[0] == items.size() + imageNames.size() + symbolNames.size() + graphicsNames.size()) {
                onSuccess.run();
            } else if (failCount[0] + successCount[0] == items.size() + imageNames.size() + symbolNames.size() + graphicsNames.size()) {
                onFailure.run();
            }
        } else if (item == DownloadState.FAIL) {
            // Any state other than SUCCESS and FAIL leaves both counters unchanged.
            failCount[0]++;

            if (failCount[0] + successCount[0] == items.size() + imageNames.size() + symbolNames.size() + graphicsNames.size()) {
                onFailure.run();
            }
        }
    }
}
