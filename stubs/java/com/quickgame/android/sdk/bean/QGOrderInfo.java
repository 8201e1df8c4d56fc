/*
 * Stand-in for the SDK's order: the fields the game sets, shown by toString.
 */
package com.quickgame.android.sdk.bean;

public class QGOrderInfo {
	private String orderSubject;
	private String productOrderId;
	private double amount;
	private String suggestCurrency;
	private String goodsId;
	private String extrasParams;

	public void setOrderSubject(String orderSubject) {
		this.orderSubject = orderSubject;
	}

	public void setProductOrderId(String productOrderId) {
		this.productOrderId = productOrderId;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setSuggestCurrency(String suggestCurrency) {
		this.suggestCurrency = suggestCurrency;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setExtrasParams(String extrasParams) {
		this.extrasParams = extrasParams;
	}

	@Override
	public String toString() {
		return "order " + productOrderId + " subject=" + orderSubject + " goodsId=" + goodsId + " amount=" + amount + " " + suggestCurrency + " extras=" + extrasParams;
	}
}
