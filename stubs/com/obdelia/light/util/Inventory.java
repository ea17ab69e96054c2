// Stand-in for the app's in-app billing helper's inventory (com.obdelia.light.util.Inventory). It is a stand-in:
// the purchases it is built with, by product id (sku); the billing service stand-in builds it empty.
package com.obdelia.light.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Inventory(Purchase... owned) {
        for (Purchase purchase : owned) {
            purchases.put(purchase.getSku(), purchase);
        }
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
