package prilaren.com.pack.utils.download;

/**
 * State of one download: ING while bytes arrive, then SUCCESS or FAIL once. Beans keep the last
 * state of their file in a field of this type, FAIL meaning "not on disk yet".
 */
public enum DownloadState {
    SUCCESS,
    FAIL,
    ING
}
