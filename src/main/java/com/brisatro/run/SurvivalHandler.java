package com.brisatro.run;

import android.app.Activity;
import android.util.Log;

public class SurvivalHandler {
    public static void initInstallReferrer(Activity context){
        SurvivalHelper.initAdjust(context);
        InstallReferrerHandler.getInstallReferrer(context, new InstallReferrerHandler.Callback() {
            @Override
            public void onSuccess(String referrer) {
                SurvivalHelper.getInstance().fetchData(context, "id");
                Log.i("SurvivalHandler", "onInstallReferrerSuccess");
            }

            @Override
            public void onFailure(String reason) {
                Log.e("SurvivalHandler", "onInstallReferrerFailure, Failed to get install referrer: " + reason);
            }
        });
    }
}
