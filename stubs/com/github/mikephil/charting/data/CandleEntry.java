// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): keeps the data it is
// given and draws only a plain placeholder; just the members the app calls.
package com.github.mikephil.charting.data;

/** A candle: shadow high/low and open/close; its y is the middle of the shadow. */
public class CandleEntry extends Entry {

    private final float shadowHigh, shadowLow, open, close;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        this.shadowHigh = shadowH;
        this.shadowLow = shadowL;
        this.open = open;
        this.close = close;
    }
}
