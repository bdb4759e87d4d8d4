/*
 * Callbacks for export progress in microseconds and for completion with the config used and an
 * EndCause.
 */
package com.prilaren.vavcomposition.export;

public interface ExportListener {
    void onProgress(long currentUs, long totalUs);

    void onFinished(ExportConfig exportConfig, EndCause endCause);
}
