/*
 * Keeps seven order fields set one by one; only order id, goods id and extras read back, and
 * toString prints all seven.
 */
package com.quickgame.android.sdk.bean;

/**
 * Stand-in for the QuickGame SDK's order: the fields SdkTool sets, read back by the stand-in's pay.
 */
public class QGOrderInfo {
    private String productOrderId;
    private String orderSubject;
    private String skuType;
    private String suggestCurrency;
    private double amount;
    private String goodsId;
    private String extrasParams;

    public void setProductOrderId(String productOrderId) { this.productOrderId = productOrderId; }
    public void setOrderSubject(String orderSubject) { this.orderSubject = orderSubject; }
    public void setSkuType(String skuType) { this.skuType = skuType; }
    public void setSuggestCurrency(String suggestCurrency) { this.suggestCurrency = suggestCurrency; }
    public void setAmount(double amount) { this.amount = amount; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }

    public String getProductOrderId() { return productOrderId; }
    public String getGoodsId() { return goodsId; }
    public String getExtrasParams() { return extrasParams; }

    @Override
    public String toString() {
        return "order " + productOrderId + " '" + orderSubject + "' " + goodsId + " " + skuType + " "
                + amount + " " + suggestCurrency + " extras " + extrasParams;
    }
}
