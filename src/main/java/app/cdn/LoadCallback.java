package app.cdn;

import androidx.annotation.Nullable;

/**
 * Called once the saved v.json files have been read back at init.
 */
public interface LoadCallback {
    void onLoaded(boolean success, @Nullable String error);
}
