/*
 * Holds a product's name, version and id, which are set once in the constructor and have no
 * setters. isValid checks only that the name is non-empty, so the version and id may be null or
 * empty. An invalid object is logged through toString, which is not overridden here and so prints
 * Object's default class-and-hash form.
 */
package com.netease.nimlib.analyze.product;

import android.text.TextUtils;

public final class ProductInfo {

    private String productName;

    private String productVersion;

    private String productId;


    public ProductInfo(String productName, String productVersion, String productId) {
        this.productName = productName;
        this.productVersion = productVersion;
        this.productId = productId;
    }

    public final String getProductName() {
        return productName;
    }

    public final String getProductVersion() {
        return productVersion;
    }

    public final String getProductId() {
        return productId;
    }

    public final boolean isValid() {
        if (TextUtils.isEmpty(productName)) {
            com.netease.nimlib.analyze.common.log.AnalyzeLogger.log("invalid product info, p=" + toString());
            return false;
        }
        return true;
    }
}
