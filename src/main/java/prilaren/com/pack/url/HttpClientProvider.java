/*
 * Holds one process-wide OkHttpClient behind a double-checked lazy singleton. The client is built
 * on the first getClient call with 120-second connect, read and write timeouts.
 */
package prilaren.com.pack.url;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientProvider {

    public static HttpClientProvider instance;

    private OkHttpClient client;

    private HttpClientProvider() {
    }

    public static HttpClientProvider getInstance() {
        if (instance == null) {
            synchronized (HttpClientProvider.class) {
                if (instance == null) {
                    instance = new HttpClientProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing before getClient has built the client. Otherwise it cancels every queued and
     * running call, and their callbacks then get onFailure.
     */
    public void cancelAll() {
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    public OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            client = builder.build();
        }
        return client;
    }

}
