/*
 * Stand-in for Play Core's AssetPackState: the status of one asset pack, with Play's status
 * values (AssetPackStatus: FAILED = 5, NOT_INSTALLED = 8, ...).
 */
package com.google.android.play.core.assetpacks;

public class AssetPackState {
    private final int status;

    AssetPackState(int status) {
        this.status = status;
    }

    public int status() {
        return status;
    }
}
