/*
 * Builds the order request for the mbuy path from a TNPayInfo and the account. Order, server,
 * role, money and goods fields, plus the account id and name, are added to the common fields and
 * encrypted. Both arguments must be non-null; a null one throws NullPointerException, which the
 * JSONException handler does not catch.
 */
package com.mt.sdk.oversea.http.request;

import com.mt.sdk.framework.xutils.http.annotation.HttpRequest;
import com.mt.sdk.oversea.api.TNPayInfo;
import com.mt.sdk.oversea.http.ApiConstants;
import com.mt.sdk.oversea.http.builder.UrlParamsBuilder;
import com.mt.sdk.oversea.sdk.account.Account;

import org.json.JSONException;

/**
 * 游戏订单接口
 */
@HttpRequest(builder = UrlParamsBuilder.class, path = ApiConstants.PATH_ORDER_MBUY)
public class PayOrderRequest extends BaseRequest {

	public PayOrderRequest(TNPayInfo tnPayInfo, Account account) {
		buildGInfo(tnPayInfo, account);
	}

	private void buildGInfo(TNPayInfo tnPayInfo, Account account) {
		try {
			gInfoJson.put("doid", tnPayInfo.getPayOrderId());
			gInfoJson.put("dsid", tnPayInfo.getPayServerId());
			gInfoJson.put("dsname", tnPayInfo.getPayServerName());
			gInfoJson.put("dext", tnPayInfo.getPayExt());
			gInfoJson.put("drid", tnPayInfo.getPayRoleId());
			gInfoJson.put("drname", tnPayInfo.getPayRoleName());
			gInfoJson.put("drlevel", tnPayInfo.getPayRoleLevel());
			// dmoney and money both take getPayMoney, so they always carry the same value.
			gInfoJson.put("dmoney", tnPayInfo.getPayMoney());
			gInfoJson.put("money", tnPayInfo.getPayMoney());
			gInfoJson.put("payid", tnPayInfo.getPayGoodsId());
			gInfoJson.put("uid", account.getUserId());
			gInfoJson.put("uname", account.getUserName());

			encryptGInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
