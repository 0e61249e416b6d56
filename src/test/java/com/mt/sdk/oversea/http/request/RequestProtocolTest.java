/*
 * Checks the request protocol against the server. A RegisterRequest's ginfo field carries the
 * credentials in a form where the plain user name does not appear, and TNEncrypt.decryptDInfo with
 * the two string arguments shown recovers uname and upwd. post sends a request through the xutils
 * http framework and waits for its callback. Replies map by state to an ApiResponse (1), a
 * FailedResultException (0) or an ErrorResultException (2), each holding the server's message.
 */
package com.mt.sdk.oversea.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralaren.google.SdkTestBase;
import com.mt.sdk.framework.safe.TNEncrypt;
import com.mt.sdk.framework.xutils.common.Callback;
import com.mt.sdk.framework.xutils.x;
import com.mt.sdk.oversea.api.TNPayInfo;
import com.mt.sdk.oversea.http.ApiResponse;
import com.mt.sdk.oversea.http.error.ErrorResultException;
import com.mt.sdk.oversea.http.error.FailedResultException;
import com.mt.sdk.oversea.sdk.account.Account;

import org.json.JSONObject;
import org.junit.Test;

public class RequestProtocolTest extends SdkTestBase {

    /** Posts through the framework and returns the ApiResponse or the error it ended in. */
    private Object post(BaseRequest request) {
        // The callback writes the outcome into a one-element array, and waitUntil runs the looper
        // until onSuccess or onError has set it. A cancellation leaves it null, so the wait would
        // time out.
        Object[] outcome = new Object[1];
        x.http().post(request, new Callback.CommonCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {
                outcome[0] = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                outcome[0] = ex;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        waitUntil(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void requestsGoEncryptedAndRepliesParseByState() throws Exception {
        // Only launch is called, with no InitSDK, before sending requests.
        launch();
        RegisterRequest register = new RegisterRequest("dave", "pw1");
        // The user name must not appear in ginfo in the clear.
        assertFalse(register.ginfo.contains("dave"));
        JSONObject sent = new JSONObject(TNEncrypt.decryptDInfo("api.sdk.example", "newgames", register.ginfo));
        assertEquals("dave", sent.getString("uname"));
        assertEquals("pw1", sent.getString("upwd"));

        // state 1: an ApiResponse whose data is the account.
        ApiResponse registered = (ApiResponse) post(register);
        assertEquals(1, registered.state);
        assertEquals("dave", Account.parseTokenJson(registered.data).getUserName());

        // state 0: FailedResultException with the server's message.
        Object wrong = post(new LoginRequest("dave", "nope"));
        assertTrue(wrong instanceof FailedResultException);
        assertEquals("wrong user name or password", ((FailedResultException) wrong).getServerMsg());

        // state 2: ErrorResultException (an unbound guest's order).
        Account guest = Account.parseTokenJson(((ApiResponse) post(new VisiterRegRequest())).data);
        // The guest comes from a VisiterRegRequest reply, and its order is refused with state 2.
        Object order = post(new PayOrderRequest(new TNPayInfo.PayBuilder().payGoodsId("gem_100").payMoney(0.99f).build(), guest));
        assertTrue(order instanceof ErrorResultException);
        assertEquals("please bind your account before paying", ((ErrorResultException) order).getServerMsg());
    }
}
