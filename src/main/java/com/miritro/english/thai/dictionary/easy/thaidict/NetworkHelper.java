/*
 * Reports whether the device has an active network, using an injected connectivity service;
 * RoboGuice keeps one instance per context.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class NetworkHelper {

    @Inject
    private Context mContext;

    @Inject
    private ConnectivityManager mConnectivityManager;

    public boolean isNetworkAvailable() {
        // Any non-null active network counts as available, and its connection state is not
        // checked.
        NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

}
