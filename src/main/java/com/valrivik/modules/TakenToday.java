/*
 * Holds one taken dose as three strings, each defaulting to empty.
 */
package com.valrivik.modules;

public class TakenToday {
    public String medsName = "";
    public String doseQty = "";
    public String time = "";
}
