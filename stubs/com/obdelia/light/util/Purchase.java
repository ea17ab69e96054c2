// Stand-in for the app's in-app billing helper's purchase record (com.obdelia.light.util.Purchase). It is a
// stand-in: the billing service stand-in never makes one, as it answers unpaid.
package com.obdelia.light.util;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
