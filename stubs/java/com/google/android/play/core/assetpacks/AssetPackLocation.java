/*
 * Stand-in for Play Core's AssetPackLocation: where an installed asset pack's files are. The
 * stand-in manager installs no packs, so it never hands one out.
 */
package com.google.android.play.core.assetpacks;

public abstract class AssetPackLocation {

    public abstract String assetsPath();
}
