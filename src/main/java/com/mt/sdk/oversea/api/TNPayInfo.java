/*
 * Carries one purchase request: price, order id and name, extra data, the buying role and server,
 * and the goods id. These ten fields have only getters and are filled by PayBuilder, whose build
 * copies its current values into a new instance. A finished TNPayInfo therefore exposes no way to
 * change them. payMoid and payMMoney sit outside the builder and are set afterwards through their
 * own setters. A built instance is what sdkPay takes as its purchase details.
 */
package com.mt.sdk.oversea.api;

public class TNPayInfo {
	//支付金额
	private float payMoney;
	//支付订单号
	private String payOrderId;
	//支付商品名称
	private String payOrderName;
	//附加信息
	private String payExt;
	//角色ID
	private String payRoleId;
	//角色名称
	private String payRoleName;
	//角色等级
	private int payRoleLevel;
	//游戏区服ID
	private String payServerId;
	//游戏区服名称
	private String payServerName;
	//商品ID
	private String payGoodsId;

	/**
	 * These two values are not carried by PayBuilder, so they stay null after build until their
	 * setters are called.
	 */
	private String payMoid;
	private String payMMoney;

	public String getPayMoid() {
		return payMoid;
	}

	public void setPayMoid(String payMoid){
		this.payMoid = payMoid;
	}

	public String getPayMMoney() {
		return payMMoney;
	}

	public void setPayMMoney(String payMMoney){
		this.payMMoney = payMMoney;
	}

	public float getPayMoney() {
		return payMoney;
	}

	public String getPayOrderName() {
		return payOrderName;
	}

	public String getPayOrderId() {
		return payOrderId;
	}

	public String getPayExt() {
		return payExt;
	}

	public String getPayRoleId() {
		return payRoleId;
	}

	public String getPayRoleName() {
		return payRoleName;
	}

	public int getPayRoleLevel() {
		return payRoleLevel;
	}

	public String getPayServerId() {
		return payServerId;
	}

	public String getPayServerName() {
		return payServerName;
	}

	public String getPayGoodsId() {
		return payGoodsId;
	}

	/**
	 * Each setter stores one value and returns this, so calls chain. Fields left unset reach the
	 * built object as 0 or null; for example, new PayBuilder().payOrderId("A1").build() gives
	 * payMoney 0, payRoleLevel 0 and payGoodsId null.
	 */
	public static class PayBuilder {
		private float payMoney = 0;
		private String payOrderId = null;
		private String payOrderName = null;
		private String payExt = null;
		private String payRoleId = null;
		private String payRoleName = null;
		private int payRoleLevel = 0;
		private String payServerId = null;
		private String payServerName = null;
		private String payGoodsId = null;

		public PayBuilder() {

		}

		public PayBuilder payMoney(float payMoney) {
			this.payMoney = payMoney;
			return this;
		}

		public PayBuilder payOrderId(String payOrderId) {
			this.payOrderId = payOrderId;
			return this;
		}

		public PayBuilder payOrderName(String payOrderName) {
			this.payOrderName = payOrderName;
			return this;
		}

		public PayBuilder payExt(String payExt) {
			this.payExt = payExt;
			return this;
		}

		public PayBuilder payRoleId(String payRoleId) {
			this.payRoleId = payRoleId;
			return this;
		}

		public PayBuilder payRoleName(String payRoleName) {
			this.payRoleName = payRoleName;
			return this;
		}

		public PayBuilder payRoleLevel(int payRoleLevel) {
			this.payRoleLevel = payRoleLevel;
			return this;
		}

		public PayBuilder payServerId(String payServerId) {
			this.payServerId = payServerId;
			return this;
		}

		public PayBuilder payServerName(String payServerName) {
			this.payServerName = payServerName;
			return this;
		}

		public PayBuilder payGoodsId(String payGoodsId) {
			this.payGoodsId = payGoodsId;
			return this;
		}

		/**
		 * Copies every builder field into a fresh TNPayInfo. Later setter calls on this builder
		 * therefore leave already-built instances untouched, and the same builder can build again.
		 */
		public TNPayInfo build() {
			final TNPayInfo payInfo = new TNPayInfo();
			payInfo.payMoney = this.payMoney;
			payInfo.payOrderId = this.payOrderId;
			payInfo.payOrderName = this.payOrderName;
			payInfo.payExt = this.payExt;
			payInfo.payRoleId = this.payRoleId;
			payInfo.payRoleName = this.payRoleName;
			payInfo.payRoleLevel = this.payRoleLevel;
			payInfo.payServerId = this.payServerId;
			payInfo.payServerName = this.payServerName;
			payInfo.payGoodsId = this.payGoodsId;

			return payInfo;
		}
	}
}
