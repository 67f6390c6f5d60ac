package com.jalnovex.pointm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the app-wide references: the application context, the running MainActivity and one Volley
 * queue that every list request shares.
 */
public class JalnovexApplication extends Application {
    private static Context appContext;
    private static Activity mainActivity;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getJalnovexApplicationContext() {
        return appContext;
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    /**
     * Made on first use. HurlStack is what Volley picks on every supported SDK.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }
}
