package app.cdn;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.UUID;

/**
 * Chooses the CDN address when no online address is stored, and moves to the other known address
 * when the one it chose keeps failing. Only an address this dispatcher handed out is ever switched:
 * once CdnManager runs on an online (stored) address, errors are counted but change nothing.
 */
public class CdnDispatcher {

    /**
     * Failures of the chosen address before switching to the other one.
     */
    private static final int MAX_ERRORS = 3;

    private static final CdnAddress[] KNOWN_ADDRESSES = {CdnAddress.PRIMARY, CdnAddress.ALIYUN};

    public interface DispatchListener {
        void onFailed();

        void onAddressChanged(CdnAddress address);
    }

    private DispatchListener dispatchListener;
    @Nullable
    private CdnAddress chosen;
    private int errorCount;
    private boolean switched;
    private final String userAgent = UUID.randomUUID().toString().replace("-", "") + " " + "Xiaochaihu" + "/" + "1.0.20201228";

    public void setDispatchListener(DispatchListener dispatchListener) {
        this.dispatchListener = dispatchListener;
    }

    /**
     * The known address with this name ("gzy" or "aliyun"), or null for any other name.
     */
    @Nullable
    public CdnAddress findAddress(String addressName) {
        for (CdnAddress address : KNOWN_ADDRESSES) {
            if (address.name.equals(addressName)) {
                chosen = address;
                return address;
            }
        }
        return null;
    }

    public boolean isSwitched() {
        return switched;
    }

    /**
     * A failed connection (e != null) or a server error (5xx) counts against the chosen address; a
     * missing file (4xx) does not. After MAX_ERRORS the other known address is applied once; with
     * no other address left the listener hears onFailed.
     */
    public void reportError(@Nullable IOException e, int code, String message) {
        if (chosen == null || switched) {
            return;
        }
        if (e == null && code < 500) {
            return;
        }
        errorCount++;
        if (errorCount < MAX_ERRORS) {
            return;
        }
        switched = true;
        for (CdnAddress address : KNOWN_ADDRESSES) {
            if (address != chosen) {
                chosen = address;
                if (dispatchListener != null) {
                    dispatchListener.onAddressChanged(address);
                }
                return;
            }
        }
        if (dispatchListener != null) {
            dispatchListener.onFailed();
        }
    }

    public String getUserAgent() {
        return userAgent;
    }
}
