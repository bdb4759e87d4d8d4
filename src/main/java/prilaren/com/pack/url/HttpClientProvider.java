package prilaren.com.pack.url;

import g.d0;

import java.util.concurrent.TimeUnit;

public class HttpClientProvider {

    public static HttpClientProvider instance;

    private d0 client;

    private HttpClientProvider() {
    }

    /**
     * Creates the single instance on first call.
     */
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
     * Does nothing if getClient has never been called.
     */
    public void cancelAll() {
        if (client != null) {
            client.o().a();
        }
    }

    /**
     * Created on first call and reused after that. All three builder timeouts are 120 seconds.
     */
    public d0 getClient() {
        if (client == null) {
            d0.b_2 builder = new d0().A();
            builder.c(120, TimeUnit.SECONDS);
            builder.d(120, TimeUnit.SECONDS);
            builder.e(120, TimeUnit.SECONDS);
            client = builder.a();
        }
        return client;
    }

}
