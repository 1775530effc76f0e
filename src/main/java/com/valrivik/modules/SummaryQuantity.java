/*
 * Summary row pairing a medicine name and dose text with an int quantity.
 */
package com.valrivik.modules;

public class SummaryQuantity {
    public String medsName = "";
    public String doseQty = "";
    public int quantity = 0;
}
