/*
 * Builds the order request for the sbuy path. Unlike PayOrderRequest, it takes money from
 * getPayMMoney and adds moid, the payType argument as pway, and the account token. It omits dsname
 * and dmoney.
 */
package com.mt.sdk.oversea.http.request;

import com.mt.sdk.framework.xutils.http.annotation.HttpRequest;
import com.mt.sdk.oversea.api.TNPayInfo;
import com.mt.sdk.oversea.http.ApiConstants;
import com.mt.sdk.oversea.http.builder.UrlParamsBuilder;
import com.mt.sdk.oversea.sdk.account.Account;

import org.json.JSONException;

@HttpRequest(builder = UrlParamsBuilder.class, path = ApiConstants.PATH_ORDER_SBUY)
public class PayOrderSbuyRequest extends BaseRequest {

	/**
	 * tnPayInfo and account must be non-null; a null one throws NullPointerException out of the
	 * constructor.
	 */
	public PayOrderSbuyRequest(TNPayInfo tnPayInfo, Account account, String payType) {
		buildGInfo(tnPayInfo, account, payType);
	}

	private void buildGInfo(TNPayInfo tnPayInfo, Account account, String payType) {
		try {
			gInfoJson.put("doid", tnPayInfo.getPayOrderId());
			gInfoJson.put("dsid", tnPayInfo.getPayServerId());
			gInfoJson.put("dext", tnPayInfo.getPayExt());
			gInfoJson.put("drid", tnPayInfo.getPayRoleId());
			gInfoJson.put("drname", tnPayInfo.getPayRoleName());
			gInfoJson.put("drlevel", tnPayInfo.getPayRoleLevel());
			// Uses getPayMMoney, whereas PayOrderRequest uses getPayMoney.
			gInfoJson.put("money", tnPayInfo.getPayMMoney());
			gInfoJson.put("moid", tnPayInfo.getPayMoid());
			gInfoJson.put("pway", payType);
			gInfoJson.put("token", account.getToken());
			gInfoJson.put("uid", account.getUserId());
			gInfoJson.put("uname", account.getUserName());
			gInfoJson.put("payid", tnPayInfo.getPayGoodsId());
			encryptGInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
