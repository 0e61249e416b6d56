/*
 * Builds the bind request. It adds btype and bdata, plus uname and token when an account is given,
 * to the common fields and then encrypts them.
 */
package com.mt.sdk.oversea.http.request;

import com.mt.sdk.framework.xutils.http.annotation.HttpRequest;
import com.mt.sdk.oversea.http.builder.UrlParamsBuilder;
import com.mt.sdk.oversea.sdk.account.Account;

import org.json.JSONException;

@HttpRequest(builder = UrlParamsBuilder.class, path = "bind/visiter")
public class BindVisiterRequest extends BaseRequest {
    public BindVisiterRequest(String btype, String bdata, Account account) {
        buildGInfo(btype, bdata, account );
    }

    private void buildGInfo(String btype, String bdata, Account account ) {
        try {
            // A null account leaves out uname and token instead of failing.
            if (account != null) {
                gInfoJson.put("uname", account.getUserName());
                gInfoJson.put("token", account.getToken());
            }

            gInfoJson.put("btype", btype);
            gInfoJson.put("bdata", bdata);
            // Must come last, because it clears gInfoJson and only keys added before it reach the
            // encrypted payload.
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
