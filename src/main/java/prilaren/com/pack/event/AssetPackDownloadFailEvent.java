package prilaren.com.pack.event;

/**
 * Posted when a Play asset pack failed to download.
 */
public class AssetPackDownloadFailEvent {
}
