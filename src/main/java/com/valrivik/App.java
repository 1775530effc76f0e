/*
 * Sets up the process-wide application object: on start it initialises Firebase, registers Remote
 * Config defaults for the force-update keys and an hourly fetch limit, then publishes itself
 * through getInstance. One Volley request queue is created on first use and shared by the request
 * helpers, which tag each request so it can later be cancelled by tag. The nested
 * ForceUpdateChecker reads those same Remote Config keys, compares the installed version name with
 * the configured one and passes the store URL to a listener when that comparison comes out
 * negative.
 */
package com.valrivik;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {

    public static final String TAG = App.class.getSimpleName();

    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;

    /**
     * Set at the end of onCreate, so getInstance returns null until the Application has been
     * created.
     */
    private static App mInstance;

    public static synchronized App getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // These keys must match the KEY_ constants in ForceUpdateChecker; until fetched values are
        // activated, check() sees these defaults, so by default no update is required.
        Map<String,Object> defaultValues = new HashMap<>();
        defaultValues.put("force_update_required", false);
        defaultValues.put("force_update_current_version", "1.0.0");
        defaultValues.put("force_update_store_url", "https://play.google.com/store/apps/details?id=com.valrivik");
        firebaseRemoteConfig.setDefaultsAsync(defaultValues);
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L) // fetch at most once an hour
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mInstance = this;
    }

    /**
     * Creates the queue lazily on the first call and reuses it afterwards; the application context
     * keeps the queue from holding on to any activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Uses the class-level TAG, so cancelPendingRequests(App.TAG) cancels every request added this
     * way.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, since only getRequestQueue creates the queue.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public static class ForceUpdateChecker {

        public static final String KEY_UPDATE_REQUIRED = "force_update_required";
        public static final String KEY_CURRENT_VERSION = "force_update_current_version";
        public static final String KEY_UPDATE_URL = "force_update_store_url";


        private static final String TAG = ForceUpdateChecker.class.getSimpleName();

        private Context context;

        private OnUpdateNeededListener onUpdateNeededListener;

        public static Builder with(Context context) {
            return new Builder(context);
        }

        public interface OnUpdateNeededListener {
            void onUpdateNeeded(String updateUrl);
        }

        public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
            this.context = context;
            this.onUpdateNeededListener = onUpdateNeededListener;
        }

        /**
         * Does nothing unless the force_update_required flag is true; it reads the values Remote
         * Config already holds and starts no fetch itself.
         */
        public void check() {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
                String currentVersion1 = remoteConfig.getString(KEY_CURRENT_VERSION);
                String appVersion1 = getAppVersion(context);
                String updateUrl = remoteConfig.getString(KEY_UPDATE_URL);

                // Compared part by part, e.g. "11.7.164" is older than "11.10.0", so the
                // listener is called.
                Log.d("current222", currentVersion1);
                Log.d("app222", appVersion1);
                // The listener is called only when compareVersions returns a negative value for
                // the installed version against the remote one and a listener was supplied;
                // otherwise only a log line is written.
                if (UpdateNotificationPublisher.compareVersions(appVersion1, currentVersion1) < 0 && onUpdateNeededListener != null) {
                    onUpdateNeededListener.onUpdateNeeded(updateUrl);
                    Log.d("onUpdateNeeded","YES");
                } else {
                    Log.d("onUpdateNeeded","NO");
                }
            }
        }

        /**
         * Returns the installed versionName with letters and hyphens removed, e.g. "1.4.2-beta"
         * becomes "1.4.2"; if the package lookup fails, the empty string is returned.
         */
        private String getAppVersion(Context context) {
            String result = "";

            try {
                result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                result = result.replaceAll("[a-zA-Z]|-", "");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }

            return result;
        }

        public static class Builder {

            private Context context;

            private OnUpdateNeededListener onUpdateNeededListener;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
                this.onUpdateNeededListener = onUpdateNeededListener;
                return this;
            }

            public ForceUpdateChecker build() {
                return new ForceUpdateChecker(context, onUpdateNeededListener);
            }

            /**
             * Builds the checker and runs check() at once, so
             * with(context).onUpdateNeeded(listener).check() is the one-call form.
             */
            public ForceUpdateChecker check() {
                ForceUpdateChecker forceUpdateChecker = build();
                forceUpdateChecker.check();

                return forceUpdateChecker;
            }
        }
    }
}
