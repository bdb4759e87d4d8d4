package app.cdn;

/**
 * Told when the CDN stays unreachable and no other address is left to try.
 */
public interface CdnListener {
    void onFailed();
}
