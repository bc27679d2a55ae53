package com.brisatro.run;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SurvivalHelper {
    static String TAG = SurvivalHelper.class.getSimpleName();
    private static final String SERVER_KEY = "tlUPTbNh/HCW6pUWGL6Oskpf7Amv97i5t3kfx+sXvp5NUrK1vVGypPpmDQYkdqPEf21EXtCPsk9v72H0srTCCw==";
    private static final String INTENT_EXTRA_DATA = "data";
    private OkHttpClient mHttpClient;
    private static SurvivalHelper instance;
    private static Activity mActivity;

    private SurvivalHelper() {
        mHttpClient=createHttpClient();
    }

    public static SurvivalHelper getInstance() {
        if (instance == null) {
            synchronized (SurvivalHelper.class) {
                if (instance == null) {
                    instance = new SurvivalHelper();
                }
            }
        }
        return instance;
    }

    public static void setActivity(Activity activity) {
        mActivity=activity;
    }

    public static void initAdjust(Context context) {
        AdjustConfig config = new AdjustConfig(
                context.getApplicationContext(),
                "YOUR_ADJUST_APP_TOKEN",
                AdjustConfig.ENVIRONMENT_PRODUCTION
        );
        Adjust.onCreate(config);
        Log.i(TAG, "initAdjust");
    }

    public void fetchData(Activity activity, String term) {
        Log.i(TAG, "fetchData,term: " + term);

        Request request = new Request.Builder()
                .url(AESUtils.decrypt(SERVER_KEY))
                .get()
                .build();

        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("Network Error", "fetchData onFailure, Request failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        handleResponse(activity, term, response);
                    } catch (JSONException e) {
                        Log.e(TAG, "fetchData onResponse, JSONException, Error processing response: " + e.getMessage());
                    }

                } else {
                    Log.e(TAG, "fetchData onResponse,HTTP error Response not successful: " + response.message());
                    onFailure(call, new IOException(response.message()));
                    response.close();
                }
            }
        });
    }

    private void  handleResponse(Activity activity, String term, Response response) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(response.body().string());
        String link = jsonObject.getString(term);

        Log.i(TAG, "handleResponse, mLink: " + link);
        launchActivity(activity,link);
    }

    private void launchActivity(Activity activity,String link){
        Log.i(TAG, "launchActivity,mLink: " + link);
        Intent intent = new Intent(activity, SurvivalActivity.class);
        intent.putExtra(INTENT_EXTRA_DATA, link);

        activity.runOnUiThread(() -> {
            activity.startActivity(intent);
            activity.finish();
        });
    }

    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)  // 连接超时
                .readTimeout(3000, TimeUnit.MILLISECONDS)     // 读取超时
                .build();
    }

    public static void trackEvent(String params) {
        String eventToken = getJsonString(params, "eventToken");
        String cbParams = getJsonString(params, "cbParams");
        String revenues = getJsonString(params, "revenues");

        if (eventToken.isEmpty()) {
            Log.w(TAG, "reportEvent， [ adjust] must identify a event token in eventName");
            return;
        }

        JSONObject cbParam = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                cbParam = new JSONObject(cbParams);
            } catch (JSONException e) {
                Log.e("JSONException", e.getMessage());
            }
        }

        AdjustEvent adjustEvent = new AdjustEvent(eventToken);

        if (cbParam != null) {
            Iterator<String> keys = cbParam.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                adjustEvent.addCallbackParameter(key, cbParam.optString(key));
            }
        }

        if (!revenues.isEmpty() && !getJsonString(revenues, "revenue").isEmpty()) {
            adjustEvent.setRevenue(
                    new BigDecimal(getJsonString(revenues, "revenue")).doubleValue(),
                    getJsonString(revenues, "currency")
            );
        }
        Adjust.trackEvent(adjustEvent);
    }

    public static void receiveMessage(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String method = jsonObject.has("method") ? jsonObject.getString("method") : "";
            String params = getJsonString(msg, "params");

            switch (method) {
                case "trackAdjustEvent":
                    trackEvent(params);
                    break;
                case "openUrlByBrowser":
                    openUrlByBrowser(params);
                    break;
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    private static void openUrlByBrowser(String params) {
        String urlString = getJsonString(params, "url");

        if (mActivity == null) {
            Log.e("error", "activity is null !!!");
            return;
        }

        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
        } catch (ActivityNotFoundException e) {
            Log.e("error", "open browser error!");
        }
    }

    private static String getJsonString(String params, String key) {
        String jsonStr = "";
        if (params == null || params.isEmpty()) {
            return jsonStr;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.has(key)) {
                jsonStr = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            Log.e("Exception:  ", e.getMessage());
        }
        return jsonStr;
    }
}
