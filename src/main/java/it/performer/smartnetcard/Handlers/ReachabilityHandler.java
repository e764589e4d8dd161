/*
 * Static checks on network access. One verifies that both the INTERNET and ACCESS_NETWORK_STATE
 * permissions are granted. The other asks ConnectivityManager whether an active network is
 * connected or connecting.
 */
package it.performer.smartnetcard.Handlers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * La classe verifica la raggiungibilità in rete del terminale.
 */

public class ReachabilityHandler {

    /**
     * Both permissions must be granted; either one missing gives false.
     */
    public static boolean hasNetworkPermissions(Context context){
        int INTERNET_PERMISSINO= context.checkCallingOrSelfPermission("android.permission.INTERNET");
        int ACCESS_NETWORK_STATE = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE");

        boolean isInternetAllowed =  (INTERNET_PERMISSINO == PackageManager.PERMISSION_GRANTED);
        boolean isNetworkAllowed = (ACCESS_NETWORK_STATE == PackageManager.PERMISSION_GRANTED);

        return isInternetAllowed && isNetworkAllowed;
    }

    /**
     * No active network gives a null NetworkInfo and so false. A network that is still connecting
     * already counts as true.
     */
    public static boolean isConnectedToInternet(Context context){
        ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
