package prilaren.com.pack.http.resposeBean;

/**
 * Result codes the HTTP layer reports besides the server's own.
 */
public enum ResponseBase {
    /**
     * The request failed before a usable answer came back.
     */
    ERROR(-1);

    private final int resultCode;

    ResponseBase(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
