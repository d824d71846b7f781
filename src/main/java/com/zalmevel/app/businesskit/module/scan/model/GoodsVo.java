package com.zalmevel.app.businesskit.module.scan.model;

/**
 * Goods found for a scanned barcode (the "data" of the barcode lookup).
 */
public class GoodsVo {
    private String goodsName;
    private String supplier;
    private String standard;
    private String brand;
    private String price;

    public String getGoodsName() {
        return goodsName;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getStandard() {
        return standard;
    }

    public String getBrand() {
        return brand;
    }

    public String getPrice() {
        return price;
    }
}
