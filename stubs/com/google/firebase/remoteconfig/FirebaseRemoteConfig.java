// Stand-in for Firebase Remote Config (not served here): it holds the defaults the app registers
// and answers reads from them. Nothing is fetched, as no remote project exists.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setDefaultsAsync(Map<String, Object> defaults) {
        values.putAll(defaults);
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v != null && Boolean.parseBoolean(String.valueOf(v));
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? "" : String.valueOf(v);
    }
}
