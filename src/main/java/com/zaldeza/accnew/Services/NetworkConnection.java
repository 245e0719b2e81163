package com.zaldeza.accnew.Services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Counts the device as online only when the mobile or Wi-Fi network is CONNECTED. Other transports
 * are not checked.
 */
public class NetworkConnection {

    Context context;

    public NetworkConnection(Context context) {
        this.context = context;
    }

    /**
     * Method to check whether device is connected to MOBILE DATA or WIFI; And returns accordingly
     */
    public boolean isConnectingToInternet() {

        // Needs a non-null context. The service is looked up again on every call.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netMobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netWifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // devices without a given radio return no info for it
        if (netMobileInfo != null && netMobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            // Mobile is tested first. Either network being connected is enough.
            return true;
        } else if (netWifiInfo != null && netWifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }
}
