// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): keeps the data it is
// given and draws only a plain placeholder; just the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

/** Candles and their colours, kept as given. */
public class CandleDataSet extends DataSet<CandleEntry> {

    private int shadowColor, decreasingColor, increasingColor, neutralColor;
    private float shadowWidth;
    private Paint.Style decreasingStyle, increasingStyle;

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public void setShadowWidth(float width) {
        shadowWidth = width;
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        decreasingStyle = style;
    }

    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        increasingStyle = style;
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
    }
}
