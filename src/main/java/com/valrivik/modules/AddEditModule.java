/*
 * Four string fields for a medicine, dosage, amount and schedule, each starting empty.
 */
package com.valrivik.modules;

public class AddEditModule {
    public String medicine = "";
    public String dosage = "";
    public String amount = "";
    public String schedule = "";

    public AddEditModule() {
    }
}
