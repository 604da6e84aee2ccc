/*
 * Mutable holder for one purchase's product, price and currency, which SendIAPDetailsTask posts as
 * JSON.
 */
package com.app.pokktsdk.model;

/**
 * A purchase the game reports for analytics.
 */
public class InAppPurchaseDetail {

    /**
     * Both strings start empty rather than null, so an unset detail still posts empty values;
     * price starts at 0.
     */
    private String productId = "";
    private float price;
    private String currencyCode = "";

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
