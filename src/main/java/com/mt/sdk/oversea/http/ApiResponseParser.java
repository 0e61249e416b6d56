/*
 * Turns each raw response body into an ApiResponse. It decrypts the text, reads state, data and
 * msg from the JSON, and throws ErrorResultException for state 2 or FailedResultException for
 * state 0. For any other state it returns the object, so callers receive only replies that did not
 * fail.
 */
package com.mt.sdk.oversea.http;

import android.text.TextUtils;

import com.mt.sdk.framework.safe.TNEncrypt;
import com.mt.sdk.framework.xutils.http.app.ResponseParser;
import com.mt.sdk.framework.xutils.http.request.UriRequest;
import com.mt.sdk.oversea.http.error.ErrorResultException;
import com.mt.sdk.oversea.http.error.FailedResultException;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ApiResponseParser implements ResponseParser {

    public ApiResponseParser() {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        ApiResponse apiResponse = new ApiResponse();
        // Decryption uses the same two key strings that BaseRequest.encryptGInfo uses for outgoing
        // data; a body that does not decrypt to a JSON object throws here.
        JSONObject jsonObject = new JSONObject(TNEncrypt.decryptDInfo("api.sdk.example", "newgames",result));
        if (jsonObject.has("state")) {
            apiResponse.state = jsonObject.getInt("state");
        }
        if (jsonObject.has("data")) {
            // getString also returns non-string values as text, so an empty array arrives as "[]".
            String data = jsonObject.getString("data");
            // Empty markers are dropped so data keeps its "" default; for example
            // {"state":1,"data":[],"msg":"ok"} yields state 1, data "" and msg "ok".
            if (!TextUtils.isEmpty(data) && !data.equals("[]") && !data.equals("\"\"") ) {
                apiResponse.data = data;
            } 
        }
        if (jsonObject.has("msg")) {
            apiResponse.msg = jsonObject.getString("msg");
        }
        // State is checked only after all fields are copied, so the thrown exception carries the
        // server msg and data.
        if (apiResponse.state == 2) {
            throw new ErrorResultException(apiResponse);
        }
        if (apiResponse.state == 0) {
        	throw new FailedResultException(apiResponse);
        }
        return apiResponse;
    }

    /**
     * No check runs before parsing; all validation happens in parse.
     */
    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

}
