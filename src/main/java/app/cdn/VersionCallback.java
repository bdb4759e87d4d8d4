package app.cdn;

import androidx.annotation.Nullable;

/**
 * Called after a v.json request: success with the new config, or false and null when the request
 * failed or the answer was not a JSON object.
 */
public interface VersionCallback {
    void onResult(boolean success, @Nullable CdnConfig config);
}
