/*
 * Base for every API request. The constructor fills a JSON object with app, device and stored
 * session fields. Each subclass then adds its own keys and calls encryptGInfo, which encrypts the
 * JSON into ginfo and drops the object, so every key must be added before that call.
 */
package com.mt.sdk.oversea.http.request;

import com.mt.sdk.framework.common.Dev;
import com.mt.sdk.framework.safe.TNEncrypt;
import com.mt.sdk.framework.utils.AppUtils;
import com.mt.sdk.framework.xutils.http.RequestParams;
import com.mt.sdk.oversea.sdk.MTSdkImpl;
import com.mt.sdk.oversea.sdk.SdkPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest extends RequestParams {
    
    /**
     * Plain JSON before encryption and null afterwards, so a put after encryptGInfo throws
     * NullPointerException.
     */
    JSONObject gInfoJson = null;
    /**
     * Encrypted form of the fields; stays null if a subclass hits a JSONException before calling
     * encryptGInfo.
     */
    String ginfo = null;

    /**
     * Runs before the subclass constructor body, so the common keys are in place before subclass
     * keys are added.
     */
    BaseRequest() {
    	buildCommon();
    }
    
    private void buildCommon() {
    	gInfoJson = new JSONObject(); 
		try {
			gInfoJson.put("pid", SdkPrefs.getUserName());
			gInfoJson.put("gid", SdkPrefs.getToken());
			gInfoJson.put("refer", SdkPrefs.getPassword());
			gInfoJson.put("version", AppUtils.getAppVersionName(MTSdkImpl.getAppContext().getPackageName()));
			gInfoJson.put("sdkver", "1.3.0");
			// Unix time in seconds, stored as a string.
			gInfoJson.put("time", String.valueOf(System.currentTimeMillis()/1000));
			gInfoJson.put("duid", SdkPrefs.getDuid());
			gInfoJson.put("mac", Dev.getMacAddress(MTSdkImpl.getAppContext()));
			gInfoJson.put("imei", Dev.getPhoneIMEI(MTSdkImpl.getAppContext()));
			gInfoJson.put("idfa", "");
			gInfoJson.put("idfv", "");
			gInfoJson.put("adid", SdkPrefs.getGoogleAdid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	void encryptGInfo() {
		ginfo = TNEncrypt.encryptDInfo("api.sdk.example", "newgames", getGInfo());
		// Once the object is null, getGInfo returns "", so a second call would encrypt an empty
		// string.
		gInfoJson = null;
	}

    String getGInfo() {
        return gInfoJson == null ? "" : gInfoJson.toString();
    }
}
