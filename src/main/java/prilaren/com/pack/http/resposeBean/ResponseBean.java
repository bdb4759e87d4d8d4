package prilaren.com.pack.http.resposeBean;

/**
 * A failed request as reported to a callback: a result code and a message.
 */
public class ResponseBean {
    private final int resultCode;
    private final String data;

    public ResponseBean(int resultCode, String data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getData() {
        return data;
    }
}
