/*
 * Checks whether the device has any connected network through the context's ConnectivityManager,
 * and can show an alert built from a string resource. The context given to the constructor is kept
 * and used by both methods, so it must supply system services and, for the dialog, be able to host
 * an AlertDialog.
 */
package tech.dravalin.societyapp.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import tech.dravalin.societyapp.R;

public class ConnectionDetector {

    private Context mContext;

    public ConnectionDetector(Context context) {
        this.mContext = context;
    }
    /**
     * Returns true at the first network in state CONNECTED and false if none is found. Lollipop
     * and later walk getAllNetworks, while older releases use getAllNetworkInfo and guard against
     * a null service or array.
     */
    public boolean isConnectingToInternet() {

        ConnectivityManager connectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivity.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network network : networks) {
                networkInfo = connectivity.getNetworkInfo(network);
                // A network that went away after the listing has no info any more
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        }else {
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null)
                    for (NetworkInfo anInfo : info)
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED)
                        {
                            Log.d("Network",
                                    "NETWORKNAME: " + anInfo.getTypeName());
                            return true;
                        }
            }
        }
        return false;
    }




    private void showDialog() {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(mContext);
        // The null listener on the negative button means tapping Ok only dismisses the dialog.
        alertdialog.setMessage(R.string.internetMessage).setNegativeButton("Ok", null).create().show();
    }
}
