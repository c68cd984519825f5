// Stand-in for the IGAWorks SDK (IgawCommon / Adbrix / LiveOps jars), not on Maven.
package com.igaworks.commerce;

public class IgawCommerceProductModel {
    private final String productId;
    private final String productName;
    private final double price;
    private final double discount;
    private final int quantity;
    private final IgawCommerce.Currency currency;
    private final IgawCommerceProductCategoryModel category;
    private final IgawCommerceProductAttrModel attributes;

    private IgawCommerceProductModel(String productId, String productName, double price, double discount, int quantity,
            IgawCommerce.Currency currency, IgawCommerceProductCategoryModel category, IgawCommerceProductAttrModel attributes) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.discount = discount;
        this.quantity = quantity;
        this.currency = currency;
        this.category = category;
        this.attributes = attributes;
    }

    public static IgawCommerceProductModel create(String productId, String productName, double price, double discount,
            int quantity, IgawCommerce.Currency currency, IgawCommerceProductCategoryModel category,
            IgawCommerceProductAttrModel attributes) {
        return new IgawCommerceProductModel(productId, productName, price, discount, quantity, currency, category, attributes);
    }

    @Override
    public String toString() {
        return "{id=" + productId + ", name=" + productName + ", price=" + price + ", discount=" + discount
                + ", quantity=" + quantity + ", currency=" + currency.getCode() + ", category=" + category
                + ", attrs=" + attributes + "}";
    }
}
