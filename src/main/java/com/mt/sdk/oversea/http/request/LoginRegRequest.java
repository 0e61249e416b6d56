/*
 * Builds the combined login-or-register request: btype, an optional bdata, and the account name
 * and password when present, all encrypted with the common fields. The two constructors differ
 * only in whether bdata is sent.
 */
package com.mt.sdk.oversea.http.request;

import android.text.TextUtils;

import com.mt.sdk.framework.xutils.http.annotation.HttpRequest;
import com.mt.sdk.oversea.http.builder.UrlParamsBuilder;
import com.mt.sdk.oversea.sdk.account.Account;

import org.json.JSONException;

@HttpRequest(builder = UrlParamsBuilder.class, path = "self/loginreg")
public class LoginRegRequest extends BaseRequest {
    public LoginRegRequest(String btype, String bdata, Account account) {
        buildGInfo(btype, bdata, account );
    }

//    只有 btype 的传输
    public LoginRegRequest(String btype, Account account) {
        buildGInfo(btype, account );
    }

    /**
     * uname and upwd are each added only when the account exists and that field is non-empty. For
     * example, an account with a name but an empty password sends uname alone.
     */
    private void buildGInfo(String btype, Account account) {
        try {
            gInfoJson.put("btype", btype);
            if (account != null && !TextUtils.isEmpty(account.getUserName())) {
                gInfoJson.put("uname", account.getUserName());
            }
            if (account != null && !TextUtils.isEmpty(account.getPassword())) {
                gInfoJson.put("upwd", account.getPassword());
            }
            // Must stay after the conditional puts so that the optional keys are included in the
            // encrypted payload.
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as the btype-only form, but it also puts bdata as given.
     */
    private void buildGInfo(String btype, String bdata, Account account) {
        try {
            gInfoJson.put("bdata", bdata);
            gInfoJson.put("btype", btype);
            if (account != null && !TextUtils.isEmpty(account.getUserName())) {
                gInfoJson.put("uname", account.getUserName());
            }
            if (account != null && !TextUtils.isEmpty(account.getPassword())) {
                gInfoJson.put("upwd", account.getPassword());
            }
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
