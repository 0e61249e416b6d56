/*
 * Asks the server to create a payment order and fills the returned order id and amount into the
 * caller's TNPayInfo. startPay posts a PayOrderRequest with the saved account; on success,
 * parseOrder sets moid and money on that same pay info and calls PayCallback.onPayInfoReady.
 * Failures never reach the callback: they show dialogs on the current activity and post PayEvent
 * codes on the default Bus instead.
 */
package com.mt.sdk.oversea.sdk.payment;

import com.mt.sdk.framework.view.common.TNConfirmDialog;
import com.mt.sdk.framework.view.common.TNTipsDialog;
import com.mt.sdk.framework.view.common.TNViewUtils;
import com.mt.sdk.framework.xbus.Bus;
import com.mt.sdk.framework.xutils.common.Callback;
import com.mt.sdk.framework.xutils.x;
import com.mt.sdk.oversea.api.TNPayInfo;
import com.mt.sdk.oversea.http.ApiResponse;
import com.mt.sdk.oversea.http.error.ErrorResultException;
import com.mt.sdk.oversea.http.error.FailedResultException;
import com.mt.sdk.oversea.http.request.PayOrderRequest;
import com.mt.sdk.oversea.sdk.MTSdkImpl;
import com.mt.sdk.oversea.sdk.SdkPrefs;
import com.mt.sdk.oversea.sdk.event.PayEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFlow {

    /**
     * Each request's reply is written into the pay info of that call and handed to its callback.
     */
    public void startPay(TNPayInfo payInfo, PayCallback callback) {
        requestOrder(payInfo, callback);
    }

    /**
     * payInfo and callback are final so the anonymous HTTP callback can capture them, which ties
     * each reply to the call that sent it.
     */
    private void requestOrder(final TNPayInfo payInfo, final PayCallback callback) {
        PayOrderRequest request = new PayOrderRequest(payInfo, SdkPrefs.getAccount());
        x.http().post(request, new Callback.CommonCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {
                parseOrder(result, payInfo, callback);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handleError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * A reply missing moid or money makes getString throw, so it posts 10004 and onPayInfoReady is
     * not called; payInfo is only changed once both values have been read.
     */
    private void parseOrder(ApiResponse response, TNPayInfo payInfo, PayCallback callback) {
        try {
            JSONObject json = new JSONObject(response.data);
            String moid = json.getString("moid");
            String money = json.getString("money");

            payInfo.setPayMoid(moid);
            payInfo.setPayMMoney(money);

            callback.onPayInfoReady(payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            Bus.getDefault().post(PayEvent.create(10004, "MPay parser data error."));
        }
    }

    /**
     * An ErrorResultException shows a confirm dialog whose confirm action calls MTSdkImpl.bindAll,
     * and it posts 10001 straight away without waiting for the user.
     */
    private void handleError(Throwable ex) {
        if (ex instanceof ErrorResultException) {
            ErrorResultException er = ((ErrorResultException) ex);
            TNViewUtils.showConfirmDialog(MTSdkImpl.getCurrentActivity(), er.getServerMsg(), true, new TNConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    MTSdkImpl.bindAll();
                }

                @Override
                public void onCancel() {

                }
            });

            Bus.getDefault().post(PayEvent.create(10001, er.getServerMsg()));
            return;
        }

        if (ex instanceof FailedResultException) {
            // Unlike the case above, 10001 is posted only when the user confirms this tip, so
            // listeners wait on the dialog.
            TNViewUtils.showTipsConfirm(MTSdkImpl.getCurrentActivity(), ((FailedResultException) ex).getServerMsg(), new TNTipsDialog.TipsConfirmCallback() {
                @Override
                public void onConfirm() {
                    Bus.getDefault().post(PayEvent.create(10001, ((FailedResultException) ex).getServerMsg()));
                }
            });
            return;
        }

        // Any other throwable is posted at once as 10002 with its own message, and no dialog is
        // shown.
        Bus.getDefault().post(PayEvent.create(10002, ex.getMessage()));
    }

    public interface PayCallback {
        void onPayInfoReady(TNPayInfo payInfo);
    }
}
