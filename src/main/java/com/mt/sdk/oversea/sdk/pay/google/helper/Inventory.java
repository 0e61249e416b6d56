/*
 * Keeps two SKU-keyed maps, one of product details and one of purchases, filled through the
 * package-private add methods. Lookups return null when a SKU is absent, and the has* methods
 * check for the key. The list getters return new lists built from the map contents.
 */
package com.mt.sdk.oversea.sdk.pay.google.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * google Play内购库存
 */
public class Inventory {
    /**
     * Maps each SKU to its SkuDetails; addSkuDetails replaces any earlier entry for the same SKU.
     */
    Map<String, SkuDetails> skuMap = new HashMap<>();
    /**
     * Maps each SKU to one Purchase, so a later addPurchase for the same SKU replaces the earlier
     * one.
     */
    Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() {}

    /**
     * 返回库存中给定SKU的产品详细信息
     * @param sku 您要查找详细信息的产品SKU。
     * @return SKU的详细信息，如果库存中没有SKU则为null
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /**
     * 返回库存中给定SKU的购买信息
     * @param sku 您要查询购买信息的SKU。
     * @return SKU的购买信息，如果不存在该SKU的购买信息，则为null
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /**
     * 判断库存中是否有SKU的购买信息
     * @param sku 您要查询是否购买的SKU。
     * @return 如果有该SKU的购买信息，则返回true；否则返回false
    */
    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /**
     * 确定库存中是否有SKU的详细信息
     * @param sku 您要查询其详细信息的SKU。
     * @return 如果库存中有SKU的详细信息，则为true；否则为false。
     */
    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    /**
     * 从库存中删除给定SKU的购买信息。
     */
    public void erasePurchase(String sku) {
        // Erasing a SKU that has no purchase does nothing.
        if (purchaseMap.containsKey(sku)) {
            purchaseMap.remove(sku);
        }
    }

    /**
     * 返回库存中有购买信息的所有SKU的列表。
     */
    /* package */ List<String> getAllOwnedSkus() {
        // Changing the returned list does not change the inventory.
        return new ArrayList<>(purchaseMap.keySet());
    }

    /**
     * 返回库存中属于给定产品类型的所有已购买SKU的列表。
     * @param itemType 要返回的产品类型
     */
    /* package */ List<String> getSkusOfItemType(String itemType) {
        List<String> list = new ArrayList<>();
        for (Purchase p : purchaseMap.values()) {
            // Compares item types with equals on each stored purchase. A SKU whose type differs
            // from itemType is skipped, and an empty inventory gives an empty list.
            if (p.getItemType().equals(itemType)) {
                list.add(p.getSku());
            }
        }
        return list;
    }

    /**
     * 返回所有SKU的所有购买信息
     */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    /* package */ void addSkuDetails(SkuDetails d) {
        skuMap.put(d.getSku(), d);
    }

    /* package */ void addPurchase(Purchase p) {
        // The key comes from the purchase itself, so p must be non-null.
        purchaseMap.put(p.getSku(), p);
    }

}
