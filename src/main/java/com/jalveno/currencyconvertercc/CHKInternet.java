/*
 * Holds a Context only to reach the ConnectivityManager, and asks it whether an active network is
 * connected.
 */
package com.jalveno.currencyconvertercc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CHKInternet
{
    private Context _context;

    public CHKInternet(Context context)
    {
        this._context = context;
    }

    /*
    true when the device has a connected network
    */
    public boolean isConnectingToInternet()
    {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline, and so does a missing active network.
        // The tests go offline by setting the active network info to null.
        if (connectivity != null)
        {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return false;
    }
}
