/*
 * Answers connectivity questions through the system ConnectivityManager. It uses the context read
 * from App.appContext when the class first loads, so that field must be set before NetworkState is
 * first used.
 */
package prilaren.com.pack.url;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import prilaren.com.pack.App;

public class NetworkState {

    private static final Context appContext = App.appContext;

    private NetworkState() {
    }

    public static final NetworkState instance = new NetworkState();

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = manager.getActiveNetworkInfo();

        // Both checks return false when there is no active network.
        return (ni != null) && ni.isAvailable();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getActiveNetworkInfo();

        return info != null && info.isConnected();
    }
}
