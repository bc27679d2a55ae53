package com.brisatro.run;

import android.app.Activity;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerHandler {

    public interface Callback {
        void onSuccess(String referrer);
        void onFailure(String reason);
    }

    public static void getInstallReferrer(Activity activity, Callback callback) {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(dispatchListener(referrerClient, callback));
    }

    public static InstallReferrerStateListener dispatchListener(final InstallReferrerClient referrerClient, final Callback callback) {
        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        boolean isOrganic = getOrganic(response);
                        if(!isOrganic) {
                            String referrer = response.getInstallReferrer().toLowerCase();
                            Log.i("InstallReferrerHandler", "onInstallReferrerSetupFinished, referrer: " + referrer);
                            callback.onSuccess(referrer);
                        }
                    } catch (RemoteException e) {
                        callback.onFailure("Error retrieving install referrer: " + e.getMessage());
                    } finally {
                        referrerClient.endConnection();
                    }
                } else {
                    callback.onFailure("InstallReferrer setup failed with response code: " + responseCode);
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                callback.onFailure("InstallReferrer service disconnected");
            }
        };
    }

    private static boolean getOrganic(ReferrerDetails details) {
        String referrer = details.getInstallReferrer();

        if(referrer.isEmpty()) {
            return false;
        }

        Uri uri = Uri.parse("https://?" + referrer);
        String utmMedium = uri.getQueryParameter("utm_medium");
        Log.i("InstallReferrerHandler", "getOrganic, utm_medium : " + utmMedium);

        boolean isOrganic = "organic".equals(utmMedium);
        Log.i("InstallReferrerHandler", "getOrganic, isOrganic : " + isOrganic);
        return isOrganic;
    }

}
