/*
 * Stand-in for the Mole Unity bridge (outside code): the data passed between Unity and the SDK
 * adapter, a JSON object of strings. An absent key reads as "" or 0.
 */
package com.mole.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class MoleSDKData {

    public static class BaseData {
        private JSONObject data = new JSONObject();

        public void SetData(String key, String value) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                MoleLog.e("SetData " + key + ": " + e);
            }
        }

        public String GetData(String key) {
            return data.optString(key, "");
        }

        public int GetInt(String key) {
            try {
                return Integer.parseInt(GetData(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public float GetFloat(String key) {
            try {
                return Float.parseFloat(GetData(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public String DataToString() {
            return data.toString();
        }

        public void StringToData(String json) {
            try {
                data = new JSONObject(json);
            } catch (JSONException | NullPointerException e) {
                MoleLog.e("StringToData: " + e);
                data = new JSONObject();
            }
        }
    }

    public static class LoginResultData extends BaseData {
    }

    public static class PayInfoData extends BaseData {
    }

    public static class PayResultData extends BaseData {
    }
}
