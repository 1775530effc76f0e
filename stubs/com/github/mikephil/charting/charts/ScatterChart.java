// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): keeps the data it is
// given and draws only a plain placeholder; just the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends BarLineChartBase<ScatterData> {

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public enum ScatterShape {
        SQUARE, CIRCLE, TRIANGLE, CROSS
    }
}
