/*
 * Plain mutable holder for the fields of one in-app purchase. Each private field has one getter
 * and one setter, and nothing is validated. Unset fields keep Java's defaults, so an unset int
 * field reads 0 and an unset String or JSONObject field reads null. Callers therefore cannot tell
 * a status or amount of 0 from one that was never set.
 */
package com.zenratra.sdk.dataacqu.eunm;

import org.json.JSONObject;

/**
 * The fields of an in-app purchase, read by YFDataAgent.payEvent.
 */
public class EasIapProps {

    /**
     * The setter stores the caller's JSONObject itself, not a copy, so later changes the caller
     * makes to that object show through getOther_prop.
     */
    private JSONObject other_prop;
    /**
     * Amount fields are plain ints. No unit, sign or range is checked here, so negative or
     * overflowing values pass through unchanged.
     */
    private int eas_original_amount;
    private String eas_original_orderid;
    private String eas_sku;
    /**
     * Status and type fields are int or String codes with no checked set of values. The class
     * accepts whatever the caller sets.
     */
    private int eas_sub_status;
    private String eas_product_type;
    private int eas_pay_amount;
    private String eas_pay_type;
    /**
     * eas_orderid and eas_original_orderid are independent. Setting one never fills or changes the
     * other.
     */
    private String eas_orderid;
    private int eas_order_type;
    private String eas_pay_reason;
    private String eas_pay_method;
    private int eas_pay_status;

    public JSONObject getOther_prop() {
        return other_prop;
    }

    public void setOther_prop(JSONObject other_prop) {
        this.other_prop = other_prop;
    }

    public int getEas_original_amount() {
        return eas_original_amount;
    }

    public void setEas_original_amount(int eas_original_amount) {
        this.eas_original_amount = eas_original_amount;
    }

    public String getEas_original_orderid() {
        return eas_original_orderid;
    }

    public void setEas_original_orderid(String eas_original_orderid) {
        this.eas_original_orderid = eas_original_orderid;
    }

    public String getEas_sku() {
        return eas_sku;
    }

    public void setEas_sku(String eas_sku) {
        this.eas_sku = eas_sku;
    }

    public int getEas_sub_status() {
        return eas_sub_status;
    }

    public void setEas_sub_status(int eas_sub_status) {
        this.eas_sub_status = eas_sub_status;
    }

    public String getEas_product_type() {
        return eas_product_type;
    }

    public void setEas_product_type(String eas_product_type) {
        this.eas_product_type = eas_product_type;
    }

    public int getEas_pay_amount() {
        return eas_pay_amount;
    }

    public void setEas_pay_amount(int eas_pay_amount) {
        this.eas_pay_amount = eas_pay_amount;
    }

    public String getEas_pay_type() {
        return eas_pay_type;
    }

    public void setEas_pay_type(String eas_pay_type) {
        this.eas_pay_type = eas_pay_type;
    }

    public String getEas_orderid() {
        return eas_orderid;
    }

    public void setEas_orderid(String eas_orderid) {
        this.eas_orderid = eas_orderid;
    }

    public int getEas_order_type() {
        return eas_order_type;
    }

    public void setEas_order_type(int eas_order_type) {
        this.eas_order_type = eas_order_type;
    }

    public String getEas_pay_reason() {
        return eas_pay_reason;
    }

    public void setEas_pay_reason(String eas_pay_reason) {
        this.eas_pay_reason = eas_pay_reason;
    }

    public String getEas_pay_method() {
        return eas_pay_method;
    }

    public void setEas_pay_method(String eas_pay_method) {
        this.eas_pay_method = eas_pay_method;
    }

    public int getEas_pay_status() {
        return eas_pay_status;
    }

    public void setEas_pay_status(int eas_pay_status) {
        this.eas_pay_status = eas_pay_status;
    }
}
