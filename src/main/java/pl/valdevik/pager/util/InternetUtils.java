/*
 * Reports which kind of network the device is connected through, or null when neither Wi-Fi nor
 * mobile is connected.
 */
package pl.valdevik.pager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtils {

    public static enum NetworkConnection {WIFI, MOBILE};

    public static NetworkConnection haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();

        // Returns the first connected Wi-Fi or mobile network in the order the system lists them;
        // other types are skipped.
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInfo.isConnected()) {
                    return NetworkConnection.WIFI;
                }
            } else if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (netInfo.isConnected()) {
                    return NetworkConnection.MOBILE;
                }
            }
        }
        return null;
    }
}
