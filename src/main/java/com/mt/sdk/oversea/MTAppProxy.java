/*
 * On onCreate the app hands itself to Utils.init, then reads the bundled JSON asset whole and
 * wraps it in the static SdkConfig that getSdkConfig returns to any caller. getSdkConfig gives
 * null until onCreate has run. A missing or malformed asset is logged and replaced by an empty
 * object, so every SdkConfig value then reads as an empty string.
 */
package com.mt.sdk.oversea;

import android.app.Application;
import android.util.Log;

import com.mt.sdk.framework.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Application: gives the framework its context and reads the SDK config that ships
 * with the app (assets/mt/mt_sdk_config.json).
 */
public class MTAppProxy extends Application {
    private static final String CONFIG_ASSET = "mt/mt_sdk_config.json";

    /**
     * Static so code without a context can reach it; Application.onCreate runs once per process,
     * so it is set once.
     */
    private static SdkConfig sdkConfig;

    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        sdkConfig = new SdkConfig(readConfig());
    }

    private JSONObject readConfig() {
        try (InputStream in = getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only after the whole file is read, so a multi-byte UTF-8
            // character split across two 1024-byte reads stays intact.
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e("MTAppProxy", "config " + CONFIG_ASSET + " unreadable: " + e);
            // With an empty object, getAppGuid returns "" and toString gives four empty values.
            return new JSONObject();
        }
    }

    /**
     * The game's ids and the SDK version; toString gives the JSON that the game reads.
     */
    public static class SdkConfig {
        private final JSONObject json;

        SdkConfig(JSONObject json) {
            this.json = json;
        }

        public String getAppGuid() {
            return json.optString("app_guid", "");
        }

        @Override
        public String toString() {
            // Only these four keys reach the game; app_guid and any other key in the asset are
            // left out.
            JSONObject config = new JSONObject();
            try {
                config.put("game_id", json.optString("game_id", ""));
                config.put("pt_id", json.optString("pt_id", ""));
                config.put("refer", json.optString("refer", ""));
                config.put("sdk_version", json.optString("sdk_version", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return config.toString();
        }
    }
}
