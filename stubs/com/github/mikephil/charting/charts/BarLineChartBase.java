// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): keeps the data it is
// given and draws only a plain placeholder; just the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/** Charts with x and y axes; the view settings are kept but change nothing in the placeholder. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    protected float visibleXMin, visibleXMax;
    protected boolean autoScaleMinMax, drawGridBackground = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleXMin = minXRange;
        visibleXMax = maxXRange;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXMax = maxXRange;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** No scrolling or zoom in the placeholder: these only redraw. */
    public void moveViewToX(float xValue) {
        invalidate();
    }

    public void fitScreen() {
        invalidate();
    }

    public void resetTracking() {
    }
}
